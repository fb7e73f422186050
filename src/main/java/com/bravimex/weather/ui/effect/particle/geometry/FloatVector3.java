/*
 * Mutable holder of three public floats that default to zero; toString joins them with commas, so
 * (1, 2, 3) prints as 1.0,2.0,3.0.
 */
package com.bravimex.weather.ui.effect.particle.geometry;

public class FloatVector3
{
    private static FloatVector3 ZERO = new FloatVector3();

    public float x, y, z;

    public FloatVector3()
    {
        x = 0;
        y = 0;
        z = 0;
    }

    public FloatVector3(float a, float b, float c)
    {
        x = a;
        y = b;
        z = c;
    }
    
    @Override
    public String toString(){
        return x+","+y+","+z;
    }
}

/*
 * Mutable RGBA color held in four public shorts. The no-argument constructor gives opaque white,
 * with 255 in every channel.
 */
package com.bravimex.weather.ui.effect.particle.geometry;

/**
 * r,g,b,alpha
 */
public class ShortColor
{
    public short red;
    public short green;
    public short blue;
    public short alpha;

    public ShortColor()
    {
        red = 255;
        green = 255;
        blue = 255;
        alpha = 255;
    }

    public ShortColor(int r, int g, int b, int a)
    {
        // Each int is cast to short with no clamping, so 300 stays 300 and only values beyond the
        // short range wrap.
        red = (short) r;
        green = (short) g;
        blue = (short) b;
        alpha = (short) a;
    }
    @Override
    public String toString(){
        String cut=", ";
        return "r:"+red+cut+"g:"+green+cut+"b:"+blue+cut+"a:"+alpha;
    }
}

/*
 * Scaled particle holding its start point, acceleration, size factors and timing.
 */
package com.bravimex.weather.ui.effect.particle;

public class Cloud extends Particle2 {

    public Cloud(long startTime,int type, float x, float y, float ax, float ay ,float sx , float sy , long duration,long endTime){
        this.startTime = startTime;
        this.type = type;
        getPosition().x = x;
        getPosition().y = y;

        // Velocity keeps the starting x and y, not a speed.
        getVelocity().x = x;
        getVelocity().y = y;

        getAcceleration().x = ax;
        getAcceleration().y = ay;
        
        // sx and sy are stored as the x and y scale.
        getScale().x = sx;
        getScale().y = sy;
        
        this.duration = duration;
        this.endTime = endTime;

    }
}

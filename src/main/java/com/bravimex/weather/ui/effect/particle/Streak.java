/*
 * Particle with a two-axis motion value. One constructor also takes phase, an end time and an
 * alpha value.
 */
package com.bravimex.weather.ui.effect.particle;

public class Streak extends Particle2 {
    /**
     * Set only by the longer constructor and left at 0 by the shorter one.
     */
    public long phase;

    public Streak(int type, float x, float y, float vx, float vy){
        this.type = type;
        getPosition().x = x;
        getPosition().y = y;
        
        getVelocity().x = x;
        getVelocity().y = y;

        getAcceleration().x = vx;
        getAcceleration().y = vy;
    }
    
    public Streak(int type, float x, float y, float vx, float vy, long phase, long endTime, short color){
        this.type = type;
        getPosition().x = x;
        getPosition().y = y;
        
        getVelocity().x = x;
        getVelocity().y = y;

        getAcceleration().x = vx;
        getAcceleration().y = vy;

        // The short argument becomes the alpha, not a full color.
        getColor().alpha = color;
        
        this.phase = phase;
        // Duration and endTime both receive the same endTime argument.
        this.duration = endTime;
        this.endTime = endTime;
    }

}

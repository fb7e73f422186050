/*
 * Particle describing a vertical span from y1 to y2 at x1, with an end time.
 */
package com.bravimex.weather.ui.effect.particle;

public class Line extends Particle2 {

    public Line(int type, float x1, float y1, float y2, long endTime){
        this.type = type;

        getPosition().x = x1;
        getPosition().y = y1;

        getVelocity().x = x1;
        getVelocity().y = y1;

        // The second y coordinate is stored in acceleration.y.
        getAcceleration().y = y2;
        
        this.endTime = endTime;
    }
}

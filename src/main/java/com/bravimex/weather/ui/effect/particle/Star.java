/*
 * Fully opaque particle with a start point and one horizontal motion value.
 */
package com.bravimex.weather.ui.effect.particle;

public class Star extends Particle2 {

    public Star(int type, float x, float y, float vx){
        this.type = type;
        getPosition().x = x;
        getPosition().y = y;

        getVelocity().x = x;
        getVelocity().y = y;

        getColor().alpha = 255;

        // vx is stored in acceleration.x; acceleration.y stays 0.
        getAcceleration().x = vx;
    }
}

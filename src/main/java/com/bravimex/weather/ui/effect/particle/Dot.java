/*
 * Particle holding a position, a copy of it and one motion value.
 */
package com.bravimex.weather.ui.effect.particle;

public class Dot extends Particle2 {

    public Dot(int type, float x, float y, float vy){
        this.type = type;

        getPosition().x = x;
        getPosition().y = y;

        getVelocity().x = x;
        getVelocity().y = y;

        // The fourth argument is stored in acceleration.x.
        getAcceleration().x = vy;
    }
}

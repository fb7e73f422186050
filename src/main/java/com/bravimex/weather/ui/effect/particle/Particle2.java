/*
 * Base data holder for every particle type: position, velocity, acceleration, scale, offset, pivot
 * and color vectors, plus an integer type and start, duration and end times. Each vector is
 * created once per particle, and its getter returns that same instance. Subclasses therefore write
 * coordinates into it in place instead of replacing it.
 */
package com.bravimex.weather.ui.effect.particle;

import com.bravimex.weather.ui.effect.particle.geometry.FloatVector3;
import com.bravimex.weather.ui.effect.particle.geometry.ShortColor;

public class Particle2 {

    private FloatVector3 position = new FloatVector3(0,0,0);
    private FloatVector3 velocity = new FloatVector3(0,0,0);
    private FloatVector3 acceleration = new FloatVector3(0,0,0);
    private FloatVector3 scale = new FloatVector3(0,0,0);
	/**
	 * offset and pivot have no getter here, so only this class can reach them.
	 */
	private FloatVector3 offset = new FloatVector3(0,0,0);
	private FloatVector3 pivot = new FloatVector3(0,0,0);
    private ShortColor color = new ShortColor(0,0,0,1);

    public int type;
    /**
     * Times default to 0, and subclasses that take no timing arguments leave them there.
     */
    public long startTime = 0l;
    public long duration = 0l;
    public long endTime = 0l;

    public FloatVector3 getPosition() {
        return position;
    }
    public FloatVector3 getVelocity() {
        return velocity;
    }
    public FloatVector3 getAcceleration() {
         return acceleration;
    }
    public FloatVector3 getScale() {
    	return scale;
    }
    public ShortColor getColor() {
        return color;
    }
    public int getType() {
        return type;
    }
    
}

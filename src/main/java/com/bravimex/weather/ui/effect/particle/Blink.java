/*
 * Particle with a start time, duration and end time, plus a visibility flag that fixes its initial
 * opacity.
 */
package com.bravimex.weather.ui.effect.particle;

public class Blink extends Particle2 {

	/**
	 * Stored as given; the constructor uses it only to pick the initial alpha.
	 */
	public boolean visible;
	
    public Blink(long startTime, int type, float x, float y, float ax, float ay ,long duration,long endTime, boolean visible){
        this.startTime = startTime;
        this.type = type;
        getPosition().x = x;
        getPosition().y = y;
        
        // Velocity receives a copy of the starting coordinates rather than a speed.
        getVelocity().x = x;
        getVelocity().y = y;
        
        getAcceleration().x = ax;
        getAcceleration().y = ay;
        
        this.duration = duration;
        this.endTime = endTime;
        
        this.visible = visible;
        // Visible starts fully opaque at 255, hidden at 0.
        if(visible){
        	getColor().alpha = 255;
        }else{
        	getColor().alpha = 0;
        }
    }
}

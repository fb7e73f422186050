/*
 * Particle with a height, a two-axis motion value and its own alpha kept apart from the color.
 */
package com.bravimex.weather.ui.effect.particle;

public class Flash extends Particle2 {

    public float alpha;
    public long endTime2;
    
    public Flash(int type, float x, float y, float vx, float vy, float h, float alpha){
    	// -1 marks that no second end time has been set yet.
    	this.endTime2 = -1;
    	
        this.type = type;
        getPosition().x = x;
        getPosition().y = y;

        getVelocity().x = x;
        getVelocity().y = y;

        // Height is kept in the y scale; the x scale stays 0.
        getScale().y = h;

        getAcceleration().x = vx;
        getAcceleration().y = vy;
        
        // Kept as a float field; the inherited color alpha is untouched.
        this.alpha = alpha;
    }
}

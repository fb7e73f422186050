/*
 * Particle sized in whole pixels, with a center point derived from its size and top-left origin.
 */
package com.bravimex.weather.ui.effect.particle;

public class Sprite extends Particle2 {

    private Size size = new Size();
	private Position position2 = new Position();

    public Sprite(int width, int height, float x, float y){
        this.size.width = width;
        this.size.height = height;

		// Integer halving rounds down: width 5 and x 10 give a center x of 12.0.
		this.position2.x = width/2 + x;
		this.position2.y = height/2 + y;

		// 'velocity' holds the start point
        getVelocity().x = x;
        getVelocity().y = y;

    }

    /**
     * Non-static inner classes, so each Size and Position is tied to its Sprite.
     */
    public class Size{
    	public int width;
    	public int height;
    }
    
    public class Position {
		public float x;
		public float y;
	}
    
    public Size getSize() {
    	return size;
    }
    
    public Position getPosition2() {
    	return position2;
    }
}

/*
 * Base for simulated world objects. It holds the center position, size, rotation, Box2D body and
 * texture, and act counts faderTime down. draw renders the texture at its own pixel size, centered
 * and rotated, with faderTime as alpha. compareTo orders objects by Z, then bottom edge, then left
 * edge.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.galderio.catapultbase.screens.PlayScreenInterface;

/**
 * This is an object in the world that is simulated
 */
public class WorldBody implements ISim3DObject {

	public String tex; // Tex to draw, image for now

	public float x;
	public float y; // X,Y is the center of the drawn image
	public float height;
	public float width;
	public float rotation;

	public Body body;
	
	public boolean useShadow = true;
	
	
	private TextureRegion textureRegion;

	public float faderTime = 1; // alpha used when drawing, counts down in act()
	
	public String shape = "box";
	

	
	public TextureRegion getTextureRegion() {
		return textureRegion;
	}

	public void setTextureRegion(TextureRegion textureRegion) {
		this.textureRegion = textureRegion;
	}
	
	/**
	 * An empty hook that subclasses override to react to collisions.
	 */
	public void hit(PlayScreenInterface psi, Body body,Body b, float force)
	{
		
	}

	/**
	 * Stops both linear and angular motion of the given body.
	 */
	public void sleep(PlayScreenInterface psi, Body b)
	{
		b.setLinearVelocity(0, 0);
		b.setAngularVelocity(0);
	}
	
	public void act(float delta)
	{
		faderTime-=delta;
	}
	
	public float getLeftX()
	{
		// Uses the texture width, not the width field, with integer halving; a 101-pixel region
		// gives 50. A texture region must be set first.
		return x-getTextureRegion().getRegionWidth()/2;
	}


	public float getBottomY() {
		return y-getTextureRegion().getRegionHeight()/2;
	}
	
	public void draw(SpriteBatch batch, PlayScreenInterface psi, float delta)

	{
		// act keeps lowering faderTime, so it is clamped at 0 here to keep alpha valid.
		if (faderTime<0) faderTime=0;
		// The batch colour is copied so that the setColor below does not overwrite the value to
		// restore.
		Color previousColor = batch.getColor().cpy();
		batch.setColor(1,1,1,faderTime);
		batch.draw(getTextureRegion(),
				x-getTextureRegion().getRegionWidth()/2,
				y-getTextureRegion().getRegionHeight()/2,
				getTextureRegion().getRegionWidth()/2, 
				getTextureRegion().getRegionHeight()/2,
				getTextureRegion().getRegionWidth(), 
				getTextureRegion().getRegionHeight(),
				1,
				1,
				rotation
				);
		batch.setColor(previousColor);
	}

	/* (non-Javadoc)
	 * @see com.galderio.catapultbase.pojo.ISim3DObject#compareTo(com.galderio.catapultbase.pojo.ISim3DObject)
	 */
	@Override
	public int compareTo(ISim3DObject arg0) {
		// Higher Z sorts first. On equal Z, the higher bottom edge sorts first; on equal bottoms,
		// the larger left edge sorts first. For example, bottoms 20 and 10 put the 20 object
		// first.
		if (getZ()>arg0.getZ())
		{
			return -1;
		}
		else if (getZ()<arg0.getZ())
		{
			return 1;
		}
		
		else if (arg0.getBottomY()<getBottomY())
		{
			return -1;
		}
		else if (arg0.getBottomY()>getBottomY())
		{
			return 1;
		}
		else if (arg0.getLeftX()>getLeftX())
		{
			return 1;
		}
		else if (arg0.getLeftX()<getLeftX())
		{
			return -1;
		}
		else return 0;
	}

	@Override
	public float getZ() {
		// Default depth for ordinary bodies.
		return 0;
	}
}

/*
 * Obstacle copied from a template, including its sleep action and rotation. When cutY is positive,
 * drawing is clipped so that only the part of the texture from cutY upward shows. During a fade
 * action the last second of faderTime sets the sprite's alpha.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Trunk extends Obstacle {
	public Trunk(Obstacle ch)
	{
		tex=ch.tex;
		x=ch.x;
		y=ch.y;
		remainLife=ch.remainLife;
		contactAction=ch.contactAction;
		sleepAction=ch.sleepAction;
		damping=ch.damping;
		density=ch.density;
		width=ch.width;
		height=ch.height;
		friction=ch.friction;
		hitSound=ch.hitSound;
		shape=ch.shape;
		isFlying=ch.isFlying;
		isStatic=ch.isStatic;
		restitution=ch.restitution;
		this.rotation=ch.rotation;
	}
	public void draw(SpriteBatch batch, PlayScreenInterface psi, float delta)

	{
		if (cutY>0)
		{
			// Flushing before the clip is pushed keeps sprites already queued from being clipped.
			batch.flush();
			Rectangle scissor = new Rectangle();
			// The clip starts at cutY and spans twice the texture width centered on x, with the
			// texture's height.
			Rectangle clipBounds = new Rectangle(x-getTextureRegion().getRegionWidth(),cutY,getTextureRegion().getRegionWidth()*2,getTextureRegion().getRegionHeight());
			ScissorStack.calculateScissors(screen.getCamera(), batch.getTransformMatrix(), clipBounds, scissor);
			ScissorStack.pushScissors(scissor);
		}
		if ("fade".equals(action) && faderTime<1f && faderTime>0)
		{
			// Alpha follows faderTime only while it lies strictly between 0 and 1. Opacity is
			// restored afterwards.
			batch.setColor(1, 1,1, faderTime);
		}
		batch.draw(getTextureRegion(),x - width/4,y-height/2,width/2,height/2,width,height,1,1,rotation);
		if ("fade".equals(action) && faderTime<1f && faderTime>0)
		{
			batch.setColor(1, 1,1, 1);
		}
		if (cutY>0)
		{
			// Flushing again makes this sprite draw under the clip before it is removed.
			batch.flush();
			ScissorStack.popScissors();
		}
	}	
	
}

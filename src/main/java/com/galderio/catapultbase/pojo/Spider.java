/*
 * Obstacle that hangs from a thread and moves up and down. The action string works as a small
 * state machine: while the action is idle or empty the spider waits a random time, then switches
 * to walk. Walking moves it down by up to maxy below its starting height, or back up to that
 * height. act picks the speed and worldStep pushes that speed into the Box2D body.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Spider extends Obstacle {

	private float originalY;

	private float waitTimer;

	/**
	 * Default travel depth. The constructor only replaces it when the template gives a positive
	 * maxy.
	 */
	protected float maxy=200;
	
	public Spider(Obstacle d)
	{
		 this.tex=d.tex;
    	x=d.x;
    	y=d.y;
    	remainLife=d.remainLife;
    	contactAction=d.contactAction;
		damping=d.damping;
		density=d.density;
		width=d.width;
		height=d.height;
		friction=d.friction;
		hitSound=d.hitSound;
		shape=d.shape;
		isFlying=d.isFlying;
		isStatic=d.isStatic;
		restitution=d.restitution;
		action=d.action;
		contactAction=d.contactAction;
		if (d.maxy>0)
		maxy=d.maxy;
		
		
	}

	public void init(PlayScreenInterface psi)
	{
		super.init(psi);
		originalY=y;
		 // Needs y to be set already, since originalY is captured here as the top of the climb.
		 waitTimer=MathUtils.random(buriedTimer);
	}
	
	public void act(float delta)
	{
		faderTime-=delta;
		aniTimer+=delta;
		detectionTimer+=delta;
		if ("idle".equals(action) || "".equals(action))
		{
			setTextureRegion(screen.getGame().spider.getKeyFrame(0f));
			if (aniTimer>=waitTimer)
			{
				this.action="walk";
				// If the spider is below its start it climbs back up at +500; otherwise it
				// descends at -500.
				if (originalY>y)
				{
					this.speed=500;
				}
				else
				{
					this.speed=-500;
				}
			}
		}
		else if ("walk".equals(action))
		{
			setTextureRegion(screen.getGame().spider.getKeyFrame(aniTimer));
			//move
			if (speed<0 && y<originalY-maxy)
			{
				this.action="";
				speed=0;
				aniTimer=0;
				waitTimer=MathUtils.random(buriedTimer);
			}
			else if (speed>0 && y>=originalY)
			{
				this.action="";
				waitTimer=MathUtils.random(buriedTimer);
				speed=0;
				aniTimer=0;
			}
		}
	}
	
	
	@Override
	public float getLeftX() {
		return x-width/2;
	}
	

	public void worldStep(float timestep)
	{
		if ("walk".equals(action) || "return".equals(action))
		{
			this.body
			.setLinearVelocity(body.getLinearVelocity().x, this.speed/50*10*(1.0f/45f));
		}
		else if ("".equals(action))
		{
			this.body
			.setLinearVelocity(0, 0);
		}
	}
	
	public void draw(SpriteBatch batch, PlayScreenInterface psi, float delta)
	{
		// The thread is 4 wide, centered on x, and runs from y to 37 above the start height.
		batch.draw(screen.getGame().spiderThread, x-2,y, 4,  originalY-y+37);
		
		
		super.draw(batch, psi, delta);

	}

	

}

/*
 * Moves a physics body to a fixed stored point, nudged slightly upward, and keeps the world
 * object's current rotation.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.physics.box2d.Body;

public class ReposAction implements NextAction{
	private final float x;
	private final float y;
	public ReposAction(float x, float y)
	{
		this.x=x;
		this.y=y;
	}
	@Override
	public void perform(WorldBody o,Body b) {
		
		b.setTransform(x, y+0.1f, o.rotation);
	}
	
}

package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.math.Vector2;

/**
 * Position of a thrown body at time t, without drag: start + velocity * t + gravity * t^2 / 2.
 */
public class ProjectileEquation {

	public float gravity;
	public final Vector2 startPoint = new Vector2();
	public final Vector2 startVelocity = new Vector2();

	public float getX(float t) {
		return startPoint.x + startVelocity.x * t;
	}

	public float getY(float t) {
		return startPoint.y + startVelocity.y * t + 0.5f * gravity * t * t;
	}
}

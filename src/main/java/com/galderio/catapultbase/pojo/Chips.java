/*
 * Wraps a copied obstacle and, when it is static or flying, makes it pulse in size and swing its
 * rotation over time. The constructor copies the source obstacle's fields and captures the base
 * size and angle. act advances a shared timer and recomputes width, height and a target angle each
 * frame. draw pushes that angle into rotation before the base draw. A hit from a projectile whose
 * id is 4 sets the action to "fade" and removes the obstacle from the screen.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Chips extends Obstacle {

	protected Action actions;
	private float totalAniTimer;
	private float originalHeight;
	private float originalWidth;
	private float aniOffset;
	private float originalRotation;
	private float dorotation;

	public Chips(Obstacle o) {
		tex = o.tex;
		x = o.x;
		y = o.y;
		remainLife = o.remainLife;
		contactAction = o.contactAction;
		damping = o.damping;
		density = o.density;
		width = o.width;
		height = o.height;
		friction = o.friction;
		hitSound = o.hitSound;
		shape = o.shape;
		isFlying = o.isFlying;
		isStatic = o.isStatic;
		restitution = o.restitution;

		// Only animated bodies capture their base size here, so originalWidth and originalHeight
		// stay zero for the others.
		if (isStatic || isFlying) {
			setupAnimation();
		}

	}

	@Override
	public void hit(PlayScreenInterface screen, Body wb, Body collisionobject, float impulse) {
		super.hit(screen, wb, collisionobject, impulse);

		// otherBody may be null, and the null check guards the instanceof and cast that follow.
		WorldBody otherBody = (WorldBody) collisionobject.getUserData();
		if (otherBody != null && otherBody instanceof Projectile && ((Projectile) otherBody).projectile.id == 4) {
			// fade
			action = "fade";
			this.screen.removeObstacle(this, body, true);

		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		totalAniTimer += delta;

		if (isStatic || isFlying) {
			// The swing term uses the current width, so each step scales from the last result;
			// with width 80 and sin 1 the width becomes originalWidth + 10.
			width = originalWidth + MathUtils.sin(totalAniTimer * 4 + aniOffset) * width / 8;
			height = originalHeight + MathUtils.sin(totalAniTimer * 4 + aniOffset) * height / 8;
			// Sine at rate 2 swings the angle up to 30 degrees either side of originalRotation,
			// half as fast as the size pulse.
			dorotation = originalRotation + MathUtils.sin(totalAniTimer * 2 + aniOffset) * 30;
		}
	}

	@Override
	public void draw(SpriteBatch g, PlayScreenInterface screen, float delta) {
		if (isStatic || isFlying) {
			// Overwrites rotation every frame before drawing, so any other change to rotation is
			// lost while animated.
			rotation = dorotation;
		}

		super.draw(g, screen, delta);
	}

	private void setupAnimation() {
		totalAniTimer = 0;
		originalHeight = height;
		originalWidth = width;
		// rotation is not copied from the source obstacle, so this captures this instance's own
		// value.
		originalRotation = rotation;
		// A random phase in [0, 3) keeps neighbouring chips from pulsing in step.
		aniOffset = (float) (Math.random() * 3);
	}

}

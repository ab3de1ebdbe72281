/*
 * Oil flame that copies an obstacle and is forced into a flying, non-static body at depth 2 that
 * kills on contact. It bobs on a loop: it waits, then sinks up to maxy below its start, waits
 * again, and rises back. act runs that state machine through action, speed and the timers and
 * never calls the base act. worldStep turns speed into the body's vertical velocity.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Flame extends Obstacle {

	private float waitTimer;
	private float originalY;
	protected float maxy = 200;

	public Flame(Obstacle original) {
		tex = original.tex;
		x = original.x;
		y = original.y;
		remainLife = 0;
		contactAction = original.contactAction;
		damping = original.damping;
		density = original.density;
		width = original.width;
		height = original.height;
		friction = original.friction;
		hitSound = original.hitSound;
		shape = original.shape;
		isFlying = original.isFlying;
		isStatic = original.isStatic;
		restitution = original.restitution;
		action = original.action;
		contactAction = original.contactAction;

		isFlying = true;
		isStatic = false;

		z = 2;
		contactAction = "die";
		// Replaces the field's default of 200, so the flame sinks at most 100 units.
		maxy = 100;
	}

	@Override
	public void init(PlayScreenInterface screen) {
		super.init(screen);
		originalY = y;
		// The first wait is random within buriedTimer; later waits always use the full
		// buriedTimer.
		waitTimer = MathUtils.random(buriedTimer);// random first wait, so
													// not all start together
	}

	@Override
	public void act(float delta) {

		// do ani
		faderTime -= delta;
		aniTimer += delta;
		detectionTimer += delta;

		if ("idle".equals(action) || "".equals(action)) {
			setTextureRegion(screen.getGame().oilflame.getKeyFrame(aniTimer));
			// At its start y equals originalY, so the first move is always down at -500; after
			// sinking, y is below originalY and it rises at +500 with sound 17.
			if (aniTimer >= waitTimer) {
				// jump up
				action = "walk";
				if (originalY > y) {
					speed = 500;
					screen.getGame().playSound(17);
				} else {
					speed = -500;
				}
			}
		} else if ("walk".equals(action)) {
			setTextureRegion(screen.getGame().oilflame.getKeyFrame(aniTimer));

			// Stops once more than maxy below the start when sinking, or back at or above the
			// start when rising, and resets the timer for the next wait.
			if (speed < 0 && y < (originalY - maxy)) {
				// stop
				action = "";
				speed = 0;
				aniTimer = 0;
				waitTimer = buriedTimer;
			} else if (speed > 0 && y >= originalY) {
				// stop
				action = "";
				waitTimer = buriedTimer;
				speed = 0;
				aniTimer = 0;

			}

		}

	}

	@Override
	public float getLeftX() {
		// x is treated as the flame's horizontal centre.
		return x - width / 2;
	}

	@Override
	public void worldStep(float timestep) {
		if ("walk".equals(action) || "return".equals(action)) {
			// Keeps horizontal velocity and sets vertical to speed / 50 * 10 * 0.022222223: a
			// speed of 500 gives about 2.22 units per second.
			body.setLinearVelocity(body.getLinearVelocity().x,
					(speed / 50 * 10) * 0.022222223f);
		} else if ("".equals(action)) {
			body.setLinearVelocity(0, 0);
		}
	}

	@Override
	public void draw(SpriteBatch g, PlayScreenInterface screen, float delta) {
		super.draw(g, screen, delta);
	}
}

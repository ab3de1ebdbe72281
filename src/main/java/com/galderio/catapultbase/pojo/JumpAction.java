/*
 * Trampoline action that moves a body to a fixed point and launches it. perform places the body
 * 0.1 above (x, y) at its current angle. For projectiles it applies an upward impulse of power /
 * 50 and, when allowed, a sideways pull in the direction of travel, then plays the trampoline
 * sound and restarts the projectile in "jump". higher and wider strengthen later jumps.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.physics.box2d.Body;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class JumpAction implements NextAction {

	private final float x;
	private final float y;
	private float power = 900;
	private boolean wider = false; // pull

	public JumpAction(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public JumpAction(float x, float y, float power) {
		this.x = x;
		this.y = y;
		this.power = power;
	}

	@Override
	public void perform(WorldBody self, Body bodyToPlay) {
		bodyToPlay.setTransform(x, y + .1f, self.rotation);

		if (self instanceof Projectile) {
			Projectile projectile = (Projectile) self;
			// Horizontal speed is converted from pixels to world units.
			float s = projectile.getSpeed() / PlayScreenInterface.WORLD_RESO;
			
			// A stopped projectile takes its facing direction as speed 1 or -1; with direction 0
			// it stays 0 and gets no pull.
			if(s==0 && projectile.direction<0){
				s=-1;
			}else if(s==0 && projectile.direction>0){
				s=1;
			}
			// Slow speeds are raised to 8 so the pull stays noticeable: speed 0 facing left
			// becomes -1, then -8, giving pull -12.
			if (s > 0 && s <= 4) {
				s = 8;
			} else if (s < 0 && s >= -4) {
				s = -8;
			}
			
			float pull = 0;// pull

			// pull only if character not jumpin
			if (wider || bodyToPlay.getLinearVelocity().x == 0) {
				pull = 1.5f * s;
			}
			// Default power 900 gives an upward impulse of 18; each higher() adds 500, so one call
			// gives 28.
			bodyToPlay.applyLinearImpulse(1 * pull, (power / 50), x, y + 0.1f, true);
			projectile.screen.getGame().playTrampoline();
			projectile.action = "jump";
			projectile.start();
		}

	}

	public void higher() {
		power += 500;
	}

	public void wider() {
		wider = true;
	}

}

/*
 * Ground or sensor strip that reacts when bodies hit it. Projectile hits, or any hit on a "water"
 * floor, spawn the hit effect at the other body's lowest point and may play a sound. Sensors may
 * play a sound and stamp their own y as the cut line on crossing projectiles and obstacles.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Shape;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Floor extends WorldBody {
	public String hitAnimation = "sand";
	public float density;
	public float friction;
	public float restitution;
	public float height;
	public float width;
	public float angle = 0;
	public boolean sensor = false;
	public int hitSound = 0;
	public boolean onlyDroolianSound = false;

	@Override
	public void hit(PlayScreenInterface screen, Body wb, Body collisionobject, float impulse) {
		super.hit(screen, wb, collisionobject, impulse);

		WorldBody otherBody = (WorldBody) collisionobject.getUserData();
		if (!"".equals(hitAnimation)
				&& (otherBody instanceof Projectile || "water".equals(hitAnimation))) {
			if (!"".equals(hitAnimation)) {
				// ground hit
				float effectY = (collisionobject.getPosition().y - collisionobject.getFixtureList().get(0).getShape()
						.getRadius()) * PlayScreenInterface.WORLD_RESO;

				// For polygons the radius doesn't give the bottom, so the body's own getBottomY is
				// used instead.
				if (collisionobject.getFixtureList().get(0).getShape().getType() == Shape.Type.Polygon) {
					effectY = ((WorldBody) collisionobject.getUserData()).getBottomY();
				}

				screen.addEffect(hitAnimation, collisionobject.getPosition().x * PlayScreenInterface.WORLD_RESO, effectY, impulse);
			}

			if (hitSound > 0) {
				screen.getGame().playSound(hitSound);
			}

		} else if (sensor && hitSound > 0) {
			// With onlyDroolianSound set, only a projectile whose id is 4 plays the sensor sound.
			if ((otherBody != null && otherBody instanceof Projectile && ((Projectile) otherBody).projectile.id == 4)
					|| !onlyDroolianSound) {
				screen.getGame().playSound(hitSound);
			}
		}
		// Sensors record this floor's y as the cut line on crossing projectiles and obstacles.
		if (sensor) {
			if (otherBody instanceof Projectile) {
				((Projectile) otherBody).cutY = y;
			} else if (otherBody instanceof Obstacle) {
				((Obstacle) otherBody).cutY = y;
			}
		}
	}
}

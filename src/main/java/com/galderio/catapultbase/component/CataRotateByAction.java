package com.galderio.catapultbase.component;

import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;
import com.galderio.catapultbase.pojo.Catapult;

/**
 * Rotates a catapult over a duration using scene2d's relative timing.
 */
public class CataRotateByAction extends RelativeTemporalAction {
	private float amount;
	private final Catapult cata;

	public CataRotateByAction(Catapult cata, float rotationAmount, float duration) {
		this.cata = cata;
		setAmount(rotationAmount);
		setDuration(duration);
	}
	
	@Override
	protected void updateRelative (float percentDelta) {
		 // Each frame passes only this frame's share of amount, added to the rotation so far: amount
		 // 90 over 1 s with a 0.1 s frame turns it by 9.
		 cata.setRotation(cata.getRotation() + amount * percentDelta);
	}

	public float getAmount () {
		return amount;
	}

	public void setAmount (float amount) {
		this.amount = amount;
	}
}

/*
 * Abstract base for vehicle actors kept in a depth-sorted scene: it fixes Z at 0, orders objects
 * by Z, bottom and left edge, and supplies empty start and shadow hooks.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galderio.catapultbase.pojo.ISim3DObject;
import com.galderio.catapultbase.screens.PlayScreenInterface;

import de.belrivex.thewall.TheWall;

public abstract class GoalVehicle extends Actor implements ISim3DObject {

	public int loaded = 0;
	protected final TheWall game;

	public GoalVehicle(TheWall game) {
		this.game = game;
	}

	public float getZ() {
		return 0;
	}

	/**
	 * Orders by descending Z, then ascending bottom Y, then descending left X; with equal Z, this
	 * at bottom 10 against other at 20 returns -1, so this sorts first.
	 */
	public int compareTo(ISim3DObject other) {
		if (other.getZ() > getZ()) {
			return 1;

		} else if (other.getZ() < getZ()) {
			return -1;

		} else if (other.getBottomY() > getBottomY()) {
			return -1;

		} else if (other.getBottomY() < getBottomY()) {
			return 1;

		} else if (other.getLeftX() > getLeftX()) {
			return 1;

		} else if (other.getLeftX() < getLeftX()) {
			return -1;
		}
		return 0;
	}

	public void draw(SpriteBatch batch, PlayScreenInterface screen, float parentAlpha) {
		// Ignores screen and parentAlpha and draws at full opacity.
		draw(batch, 1);
	}

	public void start() {
		
	}
	
	public void drawShadow(Batch batch, float parentAlpha) {
		
	}

}

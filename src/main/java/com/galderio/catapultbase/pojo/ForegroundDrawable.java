package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * used for things to draw after everything but still inside of camera.
 */
public interface ForegroundDrawable {

	/**
	 * Drawn after everything else, so its output is not covered by scene objects.
	 */
	public void drawForeground(SpriteBatch g, float delta);
}

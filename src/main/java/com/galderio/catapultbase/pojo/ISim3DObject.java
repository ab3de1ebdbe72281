/*
 * Drawable scene object with a bottom-left anchor and a depth. Because it is Comparable, a
 * collection of these can be sorted before each draws itself onto the sprite batch.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public interface ISim3DObject extends Comparable<ISim3DObject> {
	public float getBottomY();

	public float getLeftX();

	public float getZ();

	public void draw(SpriteBatch g, PlayScreenInterface screen, float delta);
}

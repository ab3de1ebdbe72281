/*
 * Scenery item anchored at its bottom-left corner, with a depth z and cloud and parallax flags.
 * draw logs and skips when the texture can't be resolved, draws at natural size when no size is
 * set, and stretches otherwise.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Decoration extends WorldBody {
	public int z = 1;
	public boolean cloud = false;
	public boolean parallax = true;

	public Decoration() {

	}

	public Decoration(String tex, float x, float y) {
		this.tex = tex;
		this.x = x;
		this.y = y;
	}

	@Override
	public float getLeftX() {
		return x;
	}

	@Override
	public float getBottomY() {
		return y;
	}

	@Override
	public float getZ() {
		return z;
	}

	@Override
	public void draw(SpriteBatch g, PlayScreenInterface screen, float delta) {
		if (getTextureRegion() == null) {
			Gdx.app.log("Catabase", "Invalid deco texture: " + tex);
			return;
		}
		// Both zero means no size was given, so the region keeps its pixel size; setting only one
		// draws it stretched with the other as zero.
		if (width == 0 && height == 0) {
			g.draw(getTextureRegion(), x, y);

		} else {
			g.draw(getTextureRegion(), x, y, width, height);
		}

	}

}

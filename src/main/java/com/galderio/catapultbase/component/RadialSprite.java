package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Draws a region as a pie: the part that angle degrees leave out, e.g. for a countdown ring.
 * Angles run clockwise and the cut starts at the rotation (270 = top).
 */
public class RadialSprite {

	private final TextureRegion region;
	private float rotation;
	private final FloatArray cuts = new FloatArray();
	private float[] vertices = new float[0];

	public RadialSprite(TextureRegion region) {
		this.region = region;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	/** draws the sector from rotation + angle to rotation + 360, with the region's lower left corner at x, y */
	public void draw(SpriteBatch batch, float x, float y, float angle) {
		if (angle >= 360)
			return;
		float hw = region.getRegionWidth() / 2f, hh = region.getRegionHeight() / 2f;
		float start = rotation + Math.max(angle, 0), end = rotation + 360;
		// the fan also stops at the corners, so every triangle lies along one side
		cuts.clear();
		cuts.add(start);
		float corner = MathUtils.atan2(hh, hw) * MathUtils.radiansToDegrees;
		float[] corners = { -corner, corner, 180 - corner, 180 + corner };
		for (int turn = 0; turn < 3; turn++)
			for (float c : corners)
				if (c + turn * 360 > start && c + turn * 360 < end)
					cuts.add(c + turn * 360);
		cuts.add(end);
		cuts.sort();
		int count = (cuts.size - 1) * 20;
		if (vertices.length < count)
			vertices = new float[count];
		float color = batch.getPackedColor();
		int i = 0;
		for (int c = 0; c + 1 < cuts.size; c++) {
			i = vertex(i, x + hw, y + hh, 0, 0, color);
			i = edge(i, x, y, hw, hh, cuts.get(c), color);
			i = edge(i, x, y, hw, hh, cuts.get(c + 1), color);
			i = edge(i, x, y, hw, hh, cuts.get(c + 1), color);
		}
		batch.draw(region.getTexture(), vertices, 0, count);
	}

	/** the point where the clockwise direction deg leaves the region's box */
	private int edge(int i, float x, float y, float hw, float hh, float deg, float color) {
		float dx = MathUtils.cosDeg(-deg), dy = MathUtils.sinDeg(-deg);
		float t = Math.min(dx == 0 ? Float.MAX_VALUE : hw / Math.abs(dx), dy == 0 ? Float.MAX_VALUE : hh / Math.abs(dy));
		return vertex(i, x + hw, y + hh, dx * t, dy * t, color);
	}

	private int vertex(int i, float cx, float cy, float ox, float oy, float color) {
		float hw = region.getRegionWidth() / 2f, hh = region.getRegionHeight() / 2f;
		vertices[i] = cx + ox;
		vertices[i + 1] = cy + oy;
		vertices[i + 2] = color;
		vertices[i + 3] = region.getU() + (region.getU2() - region.getU()) * (ox + hw) / (2 * hw);
		vertices[i + 4] = region.getV2() + (region.getV() - region.getV2()) * (oy + hh) / (2 * hh);
		return i + 5;
	}
}

/*
 * A Label that draws a drop shadow under its text. Before the normal draw, it draws the background
 * and the text's font cache tinted translucent black, shifted 3 right and 7 down. The parent's
 * draw then tints and positions the cache again for the real text.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class EffectLabel extends Label {
	/**
	 * One shared color is reused on every draw call to avoid allocating a new one each frame.
	 */
	private static final Color tempColor = new Color();
	protected boolean shadow = true;
	protected float outline;

	public EffectLabel(CharSequence text, LabelStyle style) {
		super(text, style);
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		validate();
		
		if (shadow) {
			Color color = tempColor.set(0.f, 0.f, 0.f, 0.4f);
			// The shadow fades with the parent, for example parentAlpha 0.5 gives a shadow alpha
			// of 0.2.
			color.a *= parentAlpha;

			if (this.getStyle().background != null) {
				batch.setColor(color.r, color.g, color.b, color.a);
				this.getStyle().background.draw(batch, getX(), getY(), getWidth(), getHeight());
			}

			getBitmapFontCache().tint(color);
			getBitmapFontCache().setPosition(getX() + 3, getY() - 7);
			getBitmapFontCache().draw(batch);
		}

		super.draw(batch, parentAlpha);
	}

	public boolean getShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	public float getOutline() {
		return outline;
	}

	public void setOutline(float outline) {
		this.outline = outline;
	}
}

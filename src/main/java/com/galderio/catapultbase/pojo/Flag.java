/*
 * Draws a flag that copies a decoration's position and responds to the level's wind. The texture
 * is "flagtop" or "flag", and it picks the "me" or "us" artwork from which side of the wall it
 * stands on. act advances the animation timer. draw adds the same delta again when wind is 50 or
 * more, so strong wind runs the cloth at double speed. getAnimation builds the frames and the mast
 * once. draw then chooses a hanging or waving frame and keeps the signed cloth width dw, whose
 * sign mirrors the cloth toward the wind.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Flag extends Decoration {

	protected Animation<TextureRegion> ani = null;
	protected float aniTimer = 0;
	/**
	 * Signed cloth width; a negative value makes the draw extend leftward, mirroring the frame.
	 */
	protected float dw = 0;
	protected TextureRegion mast;
	/**
	 * Saved by act so draw can advance the timer a second time in strong wind.
	 */
	private float lastDelta;
	private TextureRegion downflag;

	public Flag(Decoration d, boolean top) {
		tex = top ? "flagtop" : "flag";
		x = d.x;
		y = d.y;
		z = d.z;
		cloud = false;
		parallax = d.parallax;
	}

	@Override
	public void draw(SpriteBatch g, PlayScreenInterface screen, float delta) {
		if (screen.getGame().getLevel().wind >= 50)
			aniTimer += lastDelta;

		float rx = x, ry = y;

		String side = "us";
		// With game side 0 a flag left of the wall is "me"; otherwise a flag at or right of the
		// wall is "me".
		if (screen.getGame().getSide() == 0) {
			if (x < screen.getGame().getLevel().wall.x) {
				side = "me";
			}
		} else {
			if (x >= screen.getGame().getLevel().wall.x) {
				side = "me";
			}
		}

		float xx = 0, yy = 0;
		// Near-calm wind while gradual changes are enabled shows the hanging cloth. getAnimation
		// still runs first because it loads the mast and first sets dw.
		if (screen.getGame().getLevel().wind < 2 && screen.getGame().getLevel().wind > -2
				&& screen.getGame().getLevel().windTansDuration > 0) {
			// Builds the mast and the cloth's facing if no frame was drawn yet.
			getAnimation(screen);
			if (downflag == null)
				downflag = screen.getGame().tr(side + "_flag_down_big");
			setTextureRegion(downflag);
			// Keeps the current facing but takes the hanging region's width.
			dw = Math.signum(dw) * getTextureRegion().getRegionWidth();
			yy = 7;
			// Nudges the hanging cloth 7 pixels up and 7 pixels back toward the mast, against its
			// facing.
			xx = Math.signum(dw) * -7;
		} else {
			if (screen.getGame().getLevel().windTansDuration > 0) {
				setTextureRegion(getAnimation(screen).getKeyFrame(aniTimer, true));
				dw = Math.signum(dw) * getTextureRegion().getRegionWidth();

				// During gradual wind changes the cloth width is flipped whenever its facing
				// disagrees with the wind's sign.
				if (dw > 0 && screen.getGame().getLevel().wind < 0) {
					dw = -dw;
				} else if (dw < 0 && screen.getGame().getLevel().wind > 0) {
					dw = -dw;
				}
			} else if (screen.getGame().getLevel().wind > 0) { // no gradual
																// change, wind
																// to the right
				setTextureRegion(getAnimation(screen).getKeyFrame(aniTimer, true));
			} else if (screen.getGame().getLevel().wind < 0) {
				setTextureRegion(getAnimation(screen).getKeyFrame(aniTimer, true));
			} else if (screen.getGame().getLevel().wind == 0) {
				setTextureRegion(getAnimation(screen).getKeyFrame(aniTimer, true));
			}
		}

		if ("flag".equals(tex)) {
			g.draw(mast, rx + xx, ry);

			// Cloth starts at the mast's horizontal centre, and its top lines up with the mast
			// top: y = ry + mastHeight - clothHeight.
			g.draw(getTextureRegion(), rx + mast.getRegionWidth() / 2 + xx,
					ry + (mast.getRegionHeight() - getTextureRegion().getRegionHeight()), dw,
					getTextureRegion().getRegionHeight());
		} else {
			// Distant layers draw smaller: z 4 or more at half size, z 2 or 3 at three quarters,
			// lower at full size.
			float factor = 1;
			if (z >= 4)
				factor = .5f;
			else if (z >= 2)
				factor = .75f;
			g.draw(getTextureRegion(), rx + xx, yy + ry, dw * factor, getTextureRegion().getRegionHeight() * factor);
		}
	}

	public Animation<TextureRegion> getAnimation(PlayScreenInterface screen) {
		// Built only once, so later changes to wind strength don't change the frame set.
		if (ani == null) {

			mast = screen.getGame().tr("flag-mast");
			String side = "us";
			if (screen.getGame().getSide() == 0) {
				if (x < screen.getGame().getLevel().wall.x)
					side = "me";
			} else {
				if (x < screen.getGame().getLevel().wall.x)
					side = "us";
				else
					side = "me";
			}

			// Wind under 5 in magnitude gives a single hanging frame facing right. Stronger wind
			// gives four frames at 0.1 s each, facing the wind's sign.
			if (Math.abs(screen.getGame().getLevel().wind) < 5) { // weak wind: hanging flag
				ani = new Animation<TextureRegion>(1,
						new TextureRegion[] { screen.getGame().tr(side + "_flag_down_big") });
				dw = screen.getGame().tr(side + "_flag_down_big").getRegionWidth();
			} else {
				ani = new Animation<TextureRegion>(.1f, new TextureRegion[] { screen.getGame().tr(side + "_flag_01"),
						screen.getGame().tr(side + "_flag_02"), screen.getGame().tr(side + "_flag_03"),
						screen.getGame().tr(side + "_flag_04") });
				dw = Math.signum(screen.getGame().getLevel().wind) * screen.getGame().tr(side + "_flag_01").getRegionWidth();
			}

		}
		return ani;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		aniTimer += delta;
		lastDelta = delta;
	}

}

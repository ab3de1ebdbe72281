/*
 * An Image placed by its center point rather than its lower-left corner. centerX/centerY are
 * stored, and the corner is worked out again from width times scale whenever the image is placed
 * or drawn, so scale animations grow and shrink it around that point. popup scales it in from zero
 * with a sound. setOnClick adds press and release scaling and runs a callback on release. maxScale
 * is the resting scale that presses shrink from and return to.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galderio.catapultbase.MainGame;

public class CenteredImage extends Image {
	protected float centerX, centerY;
	protected MainGame game;
	protected TextureRegion icon;
	protected boolean doClick = true;
	protected float maxScale = 1.f;
	
	public CenteredImage(MainGame game, Texture texture, float x, float y) {
		super(texture);
		this.game = game;
		
		setCenter(x, y);
	}
	
	public CenteredImage(MainGame game, Texture texture, float x, float y, float delay, float scale) {
		super(texture);
		this.game = game;
		
		setCenter(x, y);

		popup(delay, scale);
	}

	public CenteredImage(MainGame game, Texture texture, float x, float y, float delay, float scale, boolean noAnimation) {
		super(texture);
		this.game = game;
		
		setCenter(x, y);

		if (noAnimation)
			setScale(scale);
		else
			popup(delay, scale);
	}
	
	public CenteredImage(MainGame game, TextureRegion region, float x, float y) {
		super(region);
		this.game = game;
		
		setCenter(x, y);
	}
	
	public CenteredImage(MainGame game, String id, float x, float y) {
		super(game.tr(id));
		this.game = game;

		setCenter(x, y);
		setTouchable(Touchable.disabled);
		
		// Only the "btn_back" id turns off the click sound; every other id keeps it.
		doClick = !"btn_back".equals(id);
	}
	
	public CenteredImage(MainGame game, String id, float x, float y, float width, float height) {
		super(game.tr(id));
		
		setSize(width, height);

		this.game = game;

		setCenter(x, y);
		setTouchable(Touchable.disabled);
		
		doClick = !"btn_back".equals(id);
	}
	
	/**
	 * The corner comes from the scaled size, for example center 200 with width 100 at scale 0.5
	 * gives x = 200 - 25 = 175.
	 */
	public void setCenter(float x, float y) {
		centerX = x;
		centerY = y;

		setX(centerX - (getWidth() * getScaleX()) / 2);
		setY(centerY - (getHeight() * getScaleY())/ 2);
	}
	
	@Override
	public void setScale(float scaleXY) {
		super.setScale(scaleXY);
		
		// Recording the scale here makes later press and release animations return to it instead
		// of to 1.
		maxScale = scaleXY;
	}
	
	@Override
	public void setPosition(float x, float y, int alignment) {
		super.setPosition(x, y, alignment);
		
		// x and y are taken as the scaled lower-left corner and turned into a center, so the
		// setX/setY below land on that same corner.
		centerX = x + (getWidth() * getScaleX()) / 2;
		centerY = y + (getHeight() * getScaleY())/ 2;
		
		setX(centerX - (getWidth() * getScaleX()) / 2);
		setY(centerY - (getHeight() * getScaleY())/ 2);
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		
		centerX = x + (getWidth() * getScaleX()) / 2;
		centerY = y + (getHeight() * getScaleY())/ 2;
		
		setX(centerX - (getWidth() * getScaleX()) / 2);
		setY(centerY - (getHeight() * getScaleY())/ 2);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Scale actions change the scale without moving the actor, so the corner is worked out
		// again each frame to keep the image centered while it animates.
		setX(centerX - (getWidth() * getScaleX()) / 2);
		setY(centerY - (getHeight() * getScaleY())/ 2);

		super.draw(batch, parentAlpha);

		// The icon is half the scaled size and is offset by a quarter, which centers it on the
		// image.
		if (icon != null)
			batch.draw(icon, centerX - (getWidth() * getScaleX()) / 4, centerY - (getHeight() * getScaleY())/ 4, 
					(getWidth() * getScaleX()) / 2, (getHeight() * getScaleY())/ 2);
	}
	
	public void popup(float delay, final float targetScale) {
		setScale(0.f);

		// This must come after setScale(0), which would otherwise leave maxScale at 0 and make
		// presses shrink toward -0.2.
		maxScale = targetScale;

		addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
			@Override
			public void run() {
				game.playPlop();
			}
		}), Actions.scaleTo(targetScale, targetScale, 0.5f, Interpolation.bounceOut)));
	}
	
	public float getCenterX() {
		return centerX;
	}
	
	public float getCenterY() {
		return centerY;
	}
	
	@Override
	public void moveBy (float x, float y) {
		// The stored center moves with the actor, or draw would snap it back to the old center.
		if (x != 0 || y != 0) {
			centerX += x;
			centerY += y;
			super.moveBy(x, y);
		}
	}
	
	public void setOnClick(final Runnable runnable) {
		setTouchable(Touchable.enabled);
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				// Clearing actions cancels a running popup or earlier press, so the press shrink
				// starts from the current scale.
				clearActions();
				addAction(Actions.scaleTo(maxScale - 0.2f, maxScale - 0.2f, 0.5f, Interpolation.bounceOut));
				
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				clearActions();
				addAction(Actions.scaleTo(maxScale, maxScale, 0.5f, Interpolation.bounceOut));
				// The coordinates are local, so the click only counts when the pointer is released
				// inside the unscaled bounds.
				if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
					if (doClick) {
						game.playClick();
					}

					if (runnable != null) {
						runnable.run();
					}
				}
			}
		});
	}
	
	public void setIcon(TextureRegion region) {
		icon = region;
	}
	
	public void click() {
	}
	
	public void popDown() {
		// The image shrinks to zero but stays on the stage.
		addAction(Actions.sequence(Actions.scaleTo(0.f, 0.f, 0.5f, Interpolation.swingIn)));
	}
}

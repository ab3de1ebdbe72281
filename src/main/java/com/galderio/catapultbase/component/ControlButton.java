/*
 * A CenteredImage for held controls. One listener tracks whether the control is pressed, runs
 * buttonDown once when a press begins and runs the click runner on a release inside the bounds.
 * Leaving the control or removing it clears the pressed state, so isPressed can be polled every
 * frame. The click sound is off by default.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.galderio.catapultbase.MainGame;

public class ControlButton extends CenteredImage {
	protected boolean isPressed = false;
	protected Runnable clickRunner = null;
	private Runnable buttonDown;
	
	public ControlButton(MainGame game, Texture texture, float x, float y) {
		super(game, texture, x, y);
		
		// Set after the super call so the sound stays off even for ids other than "btn_back".
		doClick = false;

		setupListener();
	}
	
	public ControlButton(MainGame game, String id, float x, float y) {
		super(game, id, x, y);
		
		doClick = false;
		
		setupListener();
	}

	private void setupListener() {
		setTouchable(Touchable.enabled);
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				clearActions();
				addAction(Actions.scaleTo(maxScale - 0.2f, maxScale - 0.2f, 0.5f, Interpolation.bounceOut));

				// buttonDown fires only when the state goes from not pressed to pressed, not for a
				// second pointer already holding.
				if (!isPressed && buttonDown != null)
					buttonDown.run();
				
				isPressed = true;
				
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				clearActions();
				isPressed = false;
				addAction(Actions.scaleTo(maxScale, maxScale, 0.5f, Interpolation.bounceOut));
				if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
					if (doClick && clickRunner != null) {
						game.playClick();
					}

					if (clickRunner != null) {
						clickRunner.run();
					}
				}
			}
			
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				super.exit(event, x, y, pointer, toActor);
				
				// Dragging off the control ends the held state at once, even though touchUp still
				// comes later.
				isPressed = false;
			}
		});
	}

	@Override
	public void setOnClick(final Runnable runnable) {
		// Overriding avoids the parent's second listener; the listener reads clickRunner at
		// release time, so it can be replaced at any point.
		clickRunner = runnable;
	}
	
	public boolean isPressed() {
		return isPressed;
	}
	
	@Override
	public boolean remove() {
		// Clears the held state so a control removed mid-press doesn't read as pressed.
		isPressed = false;
		
		return super.remove();
	}
	
	public void setButtonDown(Runnable down) {
		buttonDown = down;
	}
	
	public Runnable getButtonDown() {
		return buttonDown;
	}
}

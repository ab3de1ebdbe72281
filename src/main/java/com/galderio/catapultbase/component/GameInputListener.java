/*
 * Turns raw screen touches into game-space calls on the play screen, following one touch at a
 * time. touchDown unprojects through the screen's camera and asks onTouch. Only if that accepts
 * does the listener follow drags and the release. A drag reports the game position and also the
 * offset from where the touch began.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class GameInputListener implements InputProcessor {
	protected PlayScreenInterface playScreen;
	private boolean touched = false;
	private int dragX, dragY;
	private int touchPointer;
	
	public GameInputListener(PlayScreenInterface playScreen) {
		this.playScreen = playScreen;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int inputButton) {
		// While a touch is active, any further touchDown is consumed without reaching onTouch.
		if (touched)
			return true;

		Vector3 raw = new Vector3(screenX, screenY, 0.f);
		Vector3 gameSpace = playScreen.getCamera().unproject(raw);
		touched = playScreen.onTouch(gameSpace);
		// Pointer and start position are kept for matching the release and measuring the drag
		// offset.
		touchPointer = pointer;
		dragX = screenX;
		dragY = screenY;
		return touched;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int inputButton) {
		if (touched) {
			// Only the pointer that started the touch ends it; other pointers' releases are consumed.
			if (pointer != touchPointer)
				return true;

			Vector3 raw = new Vector3(screenX, screenY, 0.f);
			Vector3 gameSpace = playScreen.getCamera().unproject(raw);
			playScreen.onRelease(gameSpace);
			touched = false;
			return true;
		}
		
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (touched) {
			Vector3 raw = new Vector3(screenX, screenY, 0.f);
			Vector3 gameSpace = playScreen.getCamera().unproject(raw);
			playScreen.onDrag(gameSpace);
			
			// The offset is start minus current, so dragging 20 pixels to the right gives x = -20.
			raw.set(dragX - screenX, dragY - screenY, 0.f);
			
			Vector3 gameSpaceOffset = playScreen.getStage().getCamera().unproject(raw);
			// unproject flips the y axis, and subtracting from the stage height flips it back so
			// the offset keeps its sign.
			gameSpaceOffset.y = playScreen.getStage().getHeight() - gameSpaceOffset.y;
			playScreen.onDragDist(gameSpaceOffset);
			
			return true;
		}
		
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Lets the screen cancel a touch; the next touchDown then starts a new one.
	 */
	public void abortTouch() {
		touched = false;
		playScreen.stopDragging();
	}
}

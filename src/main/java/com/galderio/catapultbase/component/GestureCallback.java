/*
 * Callbacks a gesture handler uses: it reports taps in game space and gets the camera, the physics
 * world and the canCamera flag from its host.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;

public interface GestureCallback {
	/** Called when a tap-gesture is recognized. */
	public abstract void tap(Vector3 gameSpace);
	
	public abstract boolean canCamera();
	
	public abstract OrthographicCamera getCamera();
	
	public abstract World getWorld();
}

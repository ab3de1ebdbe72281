/*
 * Action a body performs on another physics body, as JumpAction does.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.physics.box2d.Body;

public interface NextAction {
	public void perform(WorldBody self, Body bodyToPlay);
}

package com.galderio.catapultbase.component;

import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Moves the actor along a path (e.g. a CatmullRomSpline) over the duration. Pooled like the
 * actions of Actions.
 */
public class MoveAlongAction extends TemporalAction {

	private Path<Vector2> path;
	private final Vector2 point = new Vector2();

	public static MoveAlongAction obtain(Path<Vector2> path, float duration) {
		MoveAlongAction action = Actions.action(MoveAlongAction.class);
		action.path = path;
		action.setDuration(duration);
		return action;
	}

	@Override
	protected void update(float percent) {
		path.valueAt(point, percent);
		target.setPosition(point.x, point.y);
	}
}

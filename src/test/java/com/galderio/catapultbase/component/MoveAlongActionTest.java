/*
 * Runs a 1.5 s MoveAlongAction on a bare scene2d Actor along a non-continuous Catmull-Rom spline.
 * After 1 s the actor is not yet at the end. After 2 s it sits at the last spanned point (-50,
 * 500) and the action is gone.
 */
package com.galderio.catapultbase.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

public class MoveAlongActionTest {

    @Test
    public void actorEndsAtThePathsEnd() {
        // a non-continuous spline runs from the second to the second-to-last point
        Vector2[] points = { new Vector2(0, 0), new Vector2(0, 0), new Vector2(300, 400),
                new Vector2(-50, 500), new Vector2(-50, 500) };
        Actor actor = new Actor();
        actor.addAction(MoveAlongAction.obtain(new CatmullRomSpline<>(points, false), 1.5f));
        // One second of the 1.5 s duration leaves the actor partway, so x is not yet -50.
        actor.act(1f);
        assertNotEquals(-50f, actor.getX(), 0.001f);
        actor.act(1f);
        assertEquals(-50f, actor.getX(), 0.001f);
        assertEquals(500f, actor.getY(), 0.001f);
        // libGDX removes an action from its actor once its act returns true, so an empty list
        // means the move finished.
        assertEquals(0, actor.getActions().size);
    }
}

/*
 * Checks ProjectileEquation at t = 2. x = 1 + 3·2 = 7, and y = 2 + 4·2 + ½·(-9.8)·2² = 2 + 8 -
 * 19.6, a throw under constant gravity.
 */
package com.galderio.catapultbase.pojo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProjectileEquationTest {

    @Test
    public void positionFollowsTheThrowParabola() {
        ProjectileEquation equation = new ProjectileEquation();
        equation.gravity = -9.8f;
        equation.startPoint.set(1, 2);
        equation.startVelocity.set(3, 4);
        assertEquals(7f, equation.getX(2), 0.0001f);
        assertEquals(2 + 8 - 19.6f, equation.getY(2), 0.0001f);
    }
}

package com.galderio.catapultbase.component;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.galderio.catapultbase.pojo.Catapult;

/**
 * Moves a catapult in a straight line from where it stands when the action begins to the end
 * point.
 */
public class CataMoveAction extends TemporalAction {
    private float endX;
    private float endY;
    private float startX;
    private float startY;
    private final Catapult cata;

    /**
     * updates the progress of movement and catapult position.
     * @param cata catapult actor.
     * @param x new x position.
     * @param y new y position.
     * @param duration how long before it is finished.
     * @param interpolation interpolation value to make movement effect less straight.
     */
    public CataMoveAction(Catapult cata, float x, float y, float duration, Interpolation interpolation) {
        // This sets the end point. The start is taken later, in begin().
        setPosition(x, y);
        setDuration(duration);
        setInterpolation(interpolation);
        this.cata = cata;
    }

    /**
     * initial method when this action is performed the first time.
     */
    @Override
    protected void begin() {
        // Read at begin(), not at construction, so a restart re-reads the catapult's current
        // position.
        startX = cata.x;
        startY = cata.y;
    }

    /**
     * Perform the action progress based on the given percentage.
     * @param percent The percentage (0-1) that the action should have progressed to.
     */
    @Override
    protected void update(float percent) {
        // percent is already eased by the interpolation. Example: start 100, end 300 and percent
        // 0.25 give x 150.
        cata.setPosition(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
    }

    /**
     * set action end x and y position.
     * @param x new x position.
     * @param y new y position.
     */
    public void setPosition(float x, float y) {
        this.endX = x;
        this.endY = y;
    }

    /**
     * set action end x and y position. Ignore the alignment argument.
     * @param x new x position.
     * @param y new y position.
     * @param alignment
     */
    public void setPosition(float x, float y, int alignment) {
        this.endX = x;
        this.endY = y;
    }

    public float getX() {
        return endX;
    }

    public void setX(float x) {
        this.endX = x;
    }

    public float getY() {
        return endY;
    }

    public void setY(float y) {
        this.endY = y;
    }
}

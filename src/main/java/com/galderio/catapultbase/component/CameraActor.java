package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor that mirrors its position and scale onto an orthographic camera, so actions run on this
 * actor move and zoom the camera.
 */
public class CameraActor extends Actor {
    /** reference camera object. */
    protected OrthographicCamera camera;

    /**
     * Override the position of camera primarily by new x and y position and alignment.
     * The y position of camera is kept at the bottom of the world.
     * @param x new x position of camera.
     * @param y new y position of camera.
     * @param alignment positioning of the screen.
     */
    @Override
    public void setPosition(float x, float y, int alignment) {
        // The camera gets the raw x, so alignment only shifts the actor.
        super.setPosition(x, y, alignment);
        camera.position.set(x, y, 1);

        // visible height scaled by zoom.
        float visibleHeight = (camera.viewportHeight * camera.zoom);
        float halfScreenHeight = visibleHeight / 2;

        // The requested y is discarded. The camera centre is placed half a visible height up, so
        // the view's bottom edge sits at world y 0. Example: viewport height 480 at zoom 1.5 gives
        // y 360.
        camera.position.y = halfScreenHeight;
        // The actor's y follows the camera, so later reads see the pinned value.
        setY(camera.position.y);
    }

    /**
     * Override the position of camera primarily by new x and y position.
     * The y position of camera is kept at the bottom of the world.
     * @param x new x position of camera.
     * @param y new y position of camera.
     */
    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        camera.position.set(x, y, 1);

        // visible height scaled by zoom.
        float visibleHeight = (camera.viewportHeight * camera.zoom);
        float halfScreenHeight = visibleHeight / 2;

        camera.position.y = halfScreenHeight;
        setY(camera.position.y);
    }

    /**
     * Scaling the camera for zooming in and out.
     * - The x scale is used as camera zoom.
     * @param zoom
     * @param scaleY
     */
    @Override
    public void setScale(float zoom, float scaleY) {
        super.setScale(zoom, scaleY);
        // Only the x scale becomes the zoom. y is recomputed because the visible height has
        // changed.
        camera.zoom = zoom;

        // visible height scaled by zoom.
        float visibleHeight = (camera.viewportHeight * camera.zoom);
        float halfScreenHeight = visibleHeight / 2;

        camera.position.y = halfScreenHeight;
        setY(camera.position.y);
    }

    /**
     * Constructor. Create CameraActor with OrthographicCamera object.
     * @param camera reference camera object.
     */
    public CameraActor(OrthographicCamera camera) {
        this.camera = camera;
    }

    /**
     * Initial camera zoom and position after creating CameraActor.
     */
    public void initialize() {
        // The scale is applied first, so the y pinning in setPosition uses the current zoom.
        setScale(camera.zoom);
        setPosition(camera.position.x, camera.position.y);
    }

    /**
     * Removes the actor from its parent.
     * @return whether the actor was removed.
     */
    @Override
    public boolean remove() {
        return super.remove();
    }
}

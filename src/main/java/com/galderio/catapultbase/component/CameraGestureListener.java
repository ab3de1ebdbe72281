package com.galderio.catapultbase.component;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.galderio.catapultbase.screens.PlayScreenInterface;

/**
 * Turns gestures into camera movement. Pan drags directly, fling starts a one-second eased glide,
 * and pinch sets the zoom field. act() advances the glide and clamps the camera.
 */
public class CameraGestureListener implements GestureDetector.GestureListener {
    /** zoom at the start of the current touch. */
    public float initialScale = PlayScreenInterface.DEFAULTZOOM;
    /** zoom ratio based of initial scale and new 2 tap screen point distance. */
    public float zoom = PlayScreenInterface.DEFAULTZOOM;

    /** fling timer for current animation value. */
    protected float flingTimer = 0;
    /** current fling velocity on x. */
    protected float scrollVeloX = 0;
    /** current fling velocity on y. */
    protected float scrollVeloY = 0;
    /** maximum x position. */
    private float maxX;
    /** maximum y position. */
    private float maxY;

    /** interpolation of the fling movement. */
    Interpolation flingInterpolation;
    /** maximum fling speed. */
    int maxFling = 500;
    /** ui callback owning the camera. */
    private final GestureCallback gestureCallback;

    /** origin position. */
    private Vector2 orgPos;

    /**
     * Constructor. listening to any swipe gesture touches from the screen.
     * @param gestureCallback ui callback.
     */
    public CameraGestureListener(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    /**
     * Method called when a finger touches the screen,
     * @param x The x-coordinate of the finger
     * @param y The y-coordinate of the finger
     * @param pointer Pointer ID for multitouch.
     * @param button Button, always 0 for touchscreens
     * @return Whether the touch event was handled.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        // Each new touch bases the next pinch on the zoom reached so far, and stops any glide.
        initialScale = zoom;
        scrollVeloX = 0;
        scrollVeloY = 0;
        flingTimer = 0;
        return false;
    }

    /**
     * Main method to detect any tap touches from the screen.
     * @param x The x-coordinate of the finger
     * @param y The y-coordinate of the finger
     * @param count Number of taps.
     * @param button Button, always 0 for touchscreens
     * @return Whether the touch event was handled.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        scrollVeloX = 0;
        scrollVeloY = 0;
        flingTimer = 0;

        // Screen coordinates become world coordinates before the callback. unproject writes into
        // vec and returns it.
        Vector3 vec = new Vector3(x, y, 0);

        gestureCallback.tap(gestureCallback.getCamera().unproject(vec));
        return false;
    }

    /**
     * Method to trigger camera movement and action, run one or more times per frame.
     * @param delta time difference between current frame and last frame.
     */
    public void act(float delta) {
        // Counts down from the 1 second set in fling. At 0 the glide is over.
        flingTimer -= delta;
        if (flingTimer <= 0) {
            flingTimer = 0;
        }
        else if (gestureCallback.canCamera()) {
            // Recomputed from the fling start each frame, not accumulated. orgPos is always set
            // before flingTimer goes above 0. Example: vx 400 at timer 0.5 gives x = start −
            // sin(π/4)·400 ≈ start − 283. The signs match pan().
            gestureCallback.getCamera().position.x = orgPos.x + flingInterpolation.apply((1 - flingTimer) / 1) * -scrollVeloX;
            gestureCallback.getCamera().position.y = orgPos.y +  flingInterpolation.apply((1 - flingTimer) / 1) * scrollVeloY;
        }

        // Clamping applies only on play screens, and only while the camera may move.
        if (gestureCallback instanceof PlayScreenInterface && gestureCallback.canCamera()) {
            // visible width scaled by zoom.
            float visibleWidth = (gestureCallback.getCamera().viewportWidth * gestureCallback.getCamera().zoom);
            float halfScreenWidth = visibleWidth / 2;
            float halfScreenHeight = (gestureCallback.getCamera().viewportHeight * gestureCallback.getCamera().zoom) / 2;


            // Keeps the view inside 0..maxX. A world narrower than the view is pinned to its left
            // edge by the max(). Example: width 800, zoom 1 and maxX 600 give max(200, 400) = 400.
            if (gestureCallback.getCamera().position.x - halfScreenWidth < 0) {
                gestureCallback.getCamera().position.x = halfScreenWidth;
            } else if (gestureCallback.getCamera().position.x + halfScreenWidth > maxX) {
                gestureCallback.getCamera().position.x = Math.max(maxX - halfScreenWidth, halfScreenWidth);
            }

            if (gestureCallback.getCamera().position.y - halfScreenHeight < 0) {
                gestureCallback.getCamera().position.y = halfScreenHeight;
            } else if (gestureCallback.getCamera().position.y + halfScreenHeight > maxY) {
                gestureCallback.getCamera().position.y = Math.max(maxY - halfScreenHeight, halfScreenHeight);
            }

            // visible height scaled by zoom.
            float visibleHeight = (gestureCallback.getCamera().viewportHeight * gestureCallback.getCamera().zoom);
            halfScreenHeight = visibleHeight / 2;

            // Whatever the clamp chose, y is then pinned so the view's bottom sits at world 0.
            gestureCallback.getCamera().position.y = halfScreenHeight;
        }

        // Updated every call, so the projection reflects the position set above.
        gestureCallback.getCamera().update();
    }

    /**
     * Callback method for the fling gesture,
     * called after touchUp if the user moved away from the initial location quickly enough.
     * @param vx Horizontal velocity of the finger.
     * @param vy Vertical velocity of the finger.
     * @param button Always 0 for touchscreens.
     * @return Whether the gesture was handled.
     */
    @Override
    public boolean fling(float vx, float vy, int button) {
        // Flings of 50 or less on both axes cancel any glide.
        if (Math.abs(vx) > 50 || Math.abs(vy) > 50) {
            orgPos = new Vector2(gestureCallback.getCamera().position.x, gestureCallback.getCamera().position.y);

            flingInterpolation = Interpolation.sineOut;

            // Each axis is zeroed at 50 or less, and otherwise clamped to ±maxFling.
            if (Math.abs(vy) <= 50) {
                scrollVeloY = 0;
            }
            else if (vy < -maxFling) {
                scrollVeloY = -maxFling;
            } else if (vy > maxFling) {
                scrollVeloY = maxFling;
            } else {
                scrollVeloY = vy;
            }


            if (Math.abs(vx) <= 50) {
                scrollVeloX = 0;
            }
            else if (vx < -maxFling) {
                scrollVeloX = -maxFling;
            } else if (vx > maxFling) {
                scrollVeloX = maxFling;
            } else {
                scrollVeloX = vx;
            }

            // The glide lasts one second. act() treats 1 as its full duration.
            flingTimer = 1f;
        } else {
            scrollVeloX = 0;
            scrollVeloY = 0;
            flingTimer = 0;
        }
        return false;
    }

    /**
     * Callback method for a touch dragged over the screen.
     * @param x The x-coordinate of the finger
     * @param y The y-coordinate of the finger
     * @param deltaX Horizontal difference of position from previous call.
     * @param deltaY Vertical difference of position from previous call.
     * @return Whether the pan was handled.
     */
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        // Dragging cancels a running glide.
        flingTimer = 0;

        if (gestureCallback.canCamera()) {
            // Screen deltas are applied as world units, with no zoom scaling.
            gestureCallback.getCamera().translate(-deltaX, deltaY);
            gestureCallback.getCamera().update();
        }
        return false;
    }

    /**
     * Callback method for a long press.
     * @param x The x-coordinate of the finger
     * @param y The y-coordinate of the finger
     * @return Whether the gesture as handled.
     */
    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    /**
     * Callback method to zoom screen base on original distance compare to current distance.
     * @param initialDistance Distance between the fingers when they touched the screen.
     * @param distance Current distance between the fingers.
     * @return Whether the zoom was handled.
     */
    @Override
    public boolean zoom(float initialDistance, float distance) {
        // Spreading the fingers lowers the ratio, which zooms in. Example: base 1.1 with fingers
        // going from 200 to 400 apart gives 0.55.
        float ratio = initialDistance / distance;
        flingTimer = 0;

        if (gestureCallback instanceof PlayScreenInterface) {
            // Play screens cannot zoom in as far (0.4 rather than 0.2). Only the field is set
            // here, not the camera's zoom.
            zoom = MathUtils.clamp(initialScale * ratio, 0.4f, 1.5f);
        } else {
            zoom = MathUtils.clamp(initialScale * ratio, 0.2f, 1.5f);
        }

        return true;
    }

    /**
     * Callback method for a pinch gesture.
     * @param initialPointer1 Starting position of the finger on the screen 1
     * @param initialPointer2 Starting position of the finger on the screen 2
     * @param pointer1 The current location of the finger 1
     * @param pointer2 The current location of the finger 2
     * @return Whether the pinch was handled.
     */
    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    /**
     * called after a pinch.
     */
    @Override
    public void pinchStop() {

    }

    /**
     * Set screen max width.
     * @param maxX new screen max width.
     */
    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    /**
     * Return screen max width.
     * @return
     */
    public float getMaxX() {
        return maxX;
    }

    /**
     * Set screen max height.
     * @param maxY new screen max height.
     */
    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    /**
     * Return screen max height.
     * @return
     */
    public float getMaxY() {
        return maxY;
    }

    /**
     * Reset fling timer and re-position to the current camera / viewport position.
     */
    public void reset() {
        flingTimer = 0;
        // orgPos stays null until the first fling. The zoom is resynced from the camera, so the
        // next pinch starts from the camera's actual zoom.
        if (orgPos != null) {
            orgPos.x = gestureCallback.getCamera().position.x;
            orgPos.y = gestureCallback.getCamera().position.y;
        }
        zoom = gestureCallback.getCamera().zoom;
    }

    /**
     * Callback method for the end of a pan.
     * @param x The x-coordinate of the finger
     * @param y The y-coordinate of the finger
     * @param pointer Pointer ID for multitouch.
     * @param button Button, always 0 for touchscreens
     * @return Whether the pan was handled.
     */
    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

}

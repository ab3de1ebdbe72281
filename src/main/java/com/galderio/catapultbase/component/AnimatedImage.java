/*
 * Image that plays an Animation by swapping the region of its own TextureRegionDrawable on each
 * act() call, with stateTime as the clock. stopAnimation and startAnimation pause and rewind that
 * clock, and once the clock passes the animation's end the finished flag is set and onFinish runs.
 * When built from a plain Texture it stays static, because act() returns early without an
 * animation.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class AnimatedImage extends Image {

    protected Runnable onFinish;
    protected Animation<TextureRegion> animation = null;
    protected float stateTime = 0;
    protected boolean finished = false;
    private boolean stopped = false;


    public AnimatedImage(Texture texture) {
        super(texture);
        animation = null;
    }

    public AnimatedImage(Animation<TextureRegion> animation) {
        // Starts on the first frame, so the drawable is a region drawable that act() can later
        // retarget.
        super(animation.getKeyFrame(0));
        this.animation = animation;
    }

    public Runnable getOnFinish() {
        return onFinish;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    public void act(float delta) {
        TextureRegionDrawable trd;

        if (animation == null) {
            return;
        }

        if (!stopped) {
            stateTime += delta;
            trd = (TextureRegionDrawable) getDrawable();
            trd.setRegion(animation.getKeyFrame(stateTime,
                    // If Animation isn't normal, then loop it.
                    animation.getPlayMode() != Animation.PlayMode.NORMAL));
        }

        super.act(delta);

        // This check runs even while stopped, and once stateTime is past the end, onFinish is
        // called again on every act() call.
        if (animation.isAnimationFinished(stateTime)) {
            finished = true;

            if (onFinish != null) {
                onFinish.run();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void stopAnimation() {
        this.stopped = true;
        this.stateTime = 0;
        TextureRegionDrawable trd = (TextureRegionDrawable) getDrawable();

        trd.setRegion(animation.getKeyFrame(0, true));
    }

    public void startAnimation() {
        // finished is cleared neither here nor in stopAnimation, so isFinished stays true once
        // set.
        this.stopped = false;
        this.stateTime = 0;
    }

    /**
     * Gets the index of the frame to show based on animation timer.
     * @return Index of Animation Frame.
     */
    public int getAnimationIndex() {
        if (animation == null) {
            return 0;
        }

        if (!stopped) {
            // A NORMAL animation past its duration reports index 0: with a 1 second duration and
            // stateTime 1.2, it returns 0 rather than the last frame.
            if (animation.getPlayMode() == Animation.PlayMode.NORMAL &&
                    stateTime > animation.getAnimationDuration()) {
                return 0;
            } else {
                return animation.getKeyFrameIndex(stateTime);
            }
        } else {
            return 0;
        }
    }
}

package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galderio.catapultbase.MainGame;

/**
 * A one-shot animated effect that removes itself when its animation ends.
 */
public class AnimationEffectActor extends ParticleEffectActor {
    /** animation timer. */
    private float aniTimer = 0f;
    /** animation */
    private final Animation<TextureRegion> ani;
    /** effect play on.*/
    private final String effectName;

    /**
     * Constructor.
     * @param game reference to main game.
     * @param effectName effect image.
     * @param ani animation.
     */
    public AnimationEffectActor(MainGame game, String effectName, Animation<TextureRegion> ani) {
        super(game);
        this.effectName = effectName;
        this.ani = ani;
    }

    /**
     * draw animation.
     * @param batch sprite batch.
     * @param parentAlpha current color transparency level.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        TextureRegion frame = ani.getKeyFrame(aniTimer);
        // pumpkin and explosion are centered vertically too
        if ("pumpkin".equals(effectName) || "explosion".equals(effectName)) {
            batch.draw(frame, getX() - frame.getRegionWidth()/2, getY() - frame.getRegionHeight()/2);
        } else {
            // Other effects are anchored at their bottom edge and centred only horizontally.
            batch.draw(frame, getX() - frame.getRegionWidth()/2, getY());
        }

    }

    /**
     * Updates the animation with delta time.
     * @param delta time difference between current frame and last frame.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        aniTimer += delta;

        // Removal goes through remove(), which also marks the effect finished.
        if (ani.isAnimationFinished(aniTimer)) {
            remove();
        }
    }

    /**
     * Initial start point for the animation.
     */
    @Override
    public void start() {
        // Only the timer is rewound. The finished flag is not cleared here.
        aniTimer = 0;
    }

    /**
     * Marks the effect as finished and removes it.
     * @return whether the actor was removed from its parent.
     */
    @Override
    public boolean remove() {
        // Set before the parent removal, so isFinished is true even when the actor had no parent.
        finished = true;
        return super.remove();
    }

    /**
     * Whether this AnimationEffectActor is finished.
     * @return true once it has been removed.
     */
    @Override
    public boolean isFinished() {
        return finished;
    }

    /**
     * Set blank, so no need to wait for animation to finish.
     */
    @Override
    public void allowCompletion() {
    }

    /**
     * Set blank, try to disable override.
     * @param r
     * @param g
     * @param b
     * @param a
     */
    @Override
    public void setColor(float r, float g, float b, float a) {
    }

    /**
     * Set blank, try to disable override.
     * @param color
     */
    @Override
    public void setColor(Color color) {
    }
}

/*
 * Animates an idle character image in a libGDX stage. Five animations are built from named texture
 * regions. Each act call advances time, swaps the animation once the current one ends, and shows
 * the frame for the elapsed time. Playback alternates between the blink at index 0 and a random
 * pick from the other four.
 */
package de.belrivex.thewall.pojo;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import de.belrivex.thewall.TheWall;

public class HomeDrool extends Image {

    private final TheWall game;

    protected float stateTime = 0f;
    protected Animation <TextureRegion> animation = null;
    /**
     * Index 0 is the blink shown between all other animations; indices 1 to 4 are the random
     * picks.
     */
    protected Animation <TextureRegion>[] knownAni = new Animation[5];

    public HomeDrool(TheWall game) {
        super(game.tr("home_droolian_blink of eyes_01"));
        this.game = game;
        // Repeating a name holds that frame longer: 5 + 2 + 5 = 12 frames at 0.2 s give a 2.4 s
        // animation, in which the _02 frame lasts 0.4 s.
        knownAni[0] = new Animation<TextureRegion>(0.2f, createAni(
                "home_droolian_blink of eyes_01", 5,
                "home_droolian_blink of eyes_02", 2,
                "home_droolian_blink of eyes_01", 5));
        knownAni[1] = new Animation<TextureRegion>(0.2f, createAni(
                "home_droolian_deep-breath_01", 2,
                "home_droolian_deep-breath_02", 1,
                "home_droolian_deep-breath_03", 3,
                "home_droolian_deep-breath_02", 1,
                "home_droolian_deep-breath_01", 2));
        knownAni[2] = new Animation<TextureRegion>(0.1f, createAni(
                "home_droolian_licking_01", 1,
                "home_droolian_licking_02", 1,
                "home_droolian_licking_03", 1,
                "home_droolian_licking_04", 1,
                "home_droolian_licking_03", 1,
                "home_droolian_licking_02", 1,
                "home_droolian_licking_01", 1));
        knownAni[3] = new Animation<TextureRegion>(0.2f, createAni(
                "home_droolian_wave-hand_01", 1,
                "home_droolian_wave-hand_02", 1,
                "home_droolian_wave-hand_01", 1));
        // Holds the first blink frame for 10 × 0.2 = 2 s.
        knownAni[4] = new Animation<TextureRegion>(0.2f, createAni(
                "home_droolian_blink of eyes_01", 10));
    }

    // Pairs of (region name, frame count)
    private Array<TextureRegion> createAni(Object ... data) {
        // The do-while needs at least one pair, and each second slot must be an Integer or the
        // cast fails.
        Array<TextureRegion> r = new Array<TextureRegion>();
        int i=0;
        do {
            String name = (String) data[i];
            Integer frames = (Integer) data[i+1];

            TextureRegion tr = game.tr(name);
            for (int j=0;j<frames;j++)
                r.add(tr);
            i+=2;
        } while (i<data.length);
        return r;
    }

    @Override
    public void act(float delta) {
        if (animation == null) {
            switchAni();
        }

        stateTime+=delta;

        // The Image was built from a TextureRegion, which libGDX wraps in a TextureRegionDrawable.
        // The cast therefore holds, and setting its region changes what is drawn.
        TextureRegionDrawable trd = (TextureRegionDrawable) getDrawable();

        if (animation.isAnimationFinished(stateTime)) {
            // switchAni resets stateTime to 0, so the new animation starts on its first frame and
            // the rest of this delta is dropped.
            switchAni();
        }
        trd.setRegion(animation.getKeyFrame(stateTime, animation.getPlayMode() != Animation.PlayMode.NORMAL));
        super.act(delta);
    }

    // Alternates between the blink animation and a random other one
    private void switchAni() {
            stateTime = 0f;
        if (animation != null && animation == knownAni[0]) {
            // random(1,4) includes both ends, so any of the four other animations can follow a
            // blink.
            animation = knownAni[MathUtils.random(1,4)];
        } else {
            animation = knownAni[0];
        }

    }
}

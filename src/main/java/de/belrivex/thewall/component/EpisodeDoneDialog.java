/*
 * A dialog that congratulates the player and runs as a three-stage sequence. The constructor
 * builds the first stage: a spinning radiance, a particle effect, a looping eating animation that
 * scales up, and a congratulation label; then it schedules step2 after 2 seconds. step2 shows the
 * passed-episode text and a button leading to step3. step3 loads the next episode's background,
 * shows its number or artwork, selects it and swaps in a button that closes the dialog. Closing
 * and back both go through abortClick, which can show a gift dialog first.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.AnimatedImage;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.ImageButton;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.component.ParticleEffectActor;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.screens.MenuScreen;

public class EpisodeDoneDialog extends StageDialog {

    private ImageButton ib;
    private final EffectLabel el;
    private TextureRegion droolian;
    private final TextureRegion[] eatingFrames;
    private final Animation<TextureRegion> eatingAnimation;
    private final ParticleEffectActor effect;
    private final Image radiance;
    private final AnimatedImage drool;

    public EpisodeDoneDialog(final TheWall game, final StagedScreen context, TextureRegion droolian) {
        super(game, context, "");

        setSize(1282, 907);
        // The fixed 1282×907 dialog is centred on the context stage.
        setPosition(context.getStage().getWidth()/2-getWidth()/2, context.getStage().getHeight()/2-getHeight()/2);

        // Starts with background index 2 of the current episode; step3 switches to index 1 of the
        // next episode.
        setBackground(new TextureRegionDrawable(localTr(game.getEpisode().getBackgroundFor(2))));
        this.droolian = droolian;

        eatingFrames = new TextureRegion[8];
        // Frame names run _01 to _08 for i from 0 to 7.
        for(int i = 0; i < 8; i++)
            eatingFrames[i] = localTr("droolian_eating_episode_0"+(i+1));
        eatingAnimation = new Animation<>(.15f, eatingFrames);
        eatingAnimation.setPlayMode(Animation.PlayMode.LOOP);

        radiance = new Image(localTr("brightness-spin_01"));
        radiance.setOrigin(radiance.getWidth()/2, radiance.getHeight()/2);
        radiance.addAction(Actions.forever(Actions.rotateBy(90, 2)));
        // The negative half-size offsets centre the radiance on the inner actor's origin; at 90°
        // every 2 s it makes a full turn every 8 s.
        radiance.setPosition(0-radiance.getWidth()/2, 0-radiance.getHeight()/2);
        effect = new ParticleEffectActor(game, "episodewon");
        effect.setPosition(0, 0);
        getActor().addActor(radiance);
        getActor().addActor(effect);

        drool = new AnimatedImage(eatingAnimation);
        drool.setPosition(0-drool.getWidth()/2, 0-drool.getHeight()/2);
        drool.setOrigin(drool.getWidth()/2, drool.getHeight()/2);
        // Pops from zero to full size over 1 s.
        drool.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 1)));
        getActor().addActor(drool);
        el = new EffectLabel(game.getMsg().get("congratz"), game.captionStyle);
        el.setFontScale(.75f);
        el.setWidth(1200f);
        el.setAlignment(Align.center);
        el.setWrap(true);
        // The 1200-wide label placed at x -600 spans -600 to 600, centred on x 0.
        el.setPosition(-600, 275);
        getActor().addActor(el);

        // After 2 s, step2 replaces the text and adds the first button.
        addAction(Actions.delay(2, Actions.run(new Runnable() {
            @Override
            public void run() {
                step2();
            }
        })));

        // Removes every listener the base dialog had added to this actor.
        clearListeners();
    }

    @Override
    public void show() {
        super.show();
        // Any exception from reporting the win is caught and ignored, so the dialog shows
        // regardless.
        try {
            ((TheWall) game).getGoogleServices().sendWinEpisode(game.getEpisode().id);
        } catch (Exception e) {}
    }

    @Override
    public void hide() {
        effect.allowCompletion();
        super.hide();
    }

    private void step2() {
        // id % 100 gives the number within its hundred: id 103 shows 3.
        el.setText(game.getMsg().format("youpassed", Integer.toString(game.getEpisode().id%100)));
        ib = new ImageButton(game, game.getMsg().get("proceed"), new Runnable() {
            @Override
            public void run() {
                step3();
            }
        });
        ib.setPosition(-ib.getWidth()/2, -400);
        getActor().addActor(ib);

        // The button pops in from zero with a bounce over .5 s.
        ib.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, .5f, Interpolation.bounceOut)));
    }

    private void step3() {
        // The number and the artwork choice below read getEpisode() before selectEpisode runs at
        // the end of this method.
        setBackground(new TextureRegionDrawable(localTr(((TheWall) game).loadEpisode(game.getEpisode().id+1).getBackgroundFor(1))));
        effect.allowCompletion();
        drool.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1)));
        // The next number within its hundred: a finished id 102 gives "3".
        String number = Integer.toString((game.getEpisode().id + 1) % 100);
        // Numbers 1 and 2 show fixed artwork for the next episode; every other number shows the
        // next number as a large label.
        if(game.getEpisode().id%100 == 1) {
            Image image = new Image(localTr("episode-2"));
            image.setOrigin(image.getWidth()/2, image.getHeight()/2);
            image.setPosition(-image.getWidth()/2, -image.getHeight()/2);
            image.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.delay(1), Actions.scaleTo(1, 1, 1, Interpolation.bounceOut)));
            getActor().addActor(image);
        } else if(game.getEpisode().id%100 == 2) {
            Image image = new Image(localTr("episode-3"));
            image.setOrigin(image.getWidth()/2, image.getHeight()/2);
            image.setPosition(-image.getWidth()/2, -image.getHeight()/2);
            image.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.delay(1), Actions.scaleTo(1, 1, 1, Interpolation.bounceOut)));
            getActor().addActor(image);
        } else {
            LabelContainer lc = new LabelContainer(number, game.captionStyle);
            lc.setAlignment(Align.center);
            lc.setScale(3);
            // Scaled about its centre, the 3x label stays centred on (0,0).
            lc.setPosition(0 - lc.getWidth() / 2, 0 - lc.getHeight() / 2);
            lc.setOrigin(lc.getWidth() / 2, lc.getHeight() / 2);
            // After 1 s the label grows from zero back to the 3x scale set above.
            lc.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.delay(1), Actions.scaleTo(3, 3, 1)));
            getActor().addActor(lc);
        }
        el.setText(game.getMsg().format("playnow", number));
        // The step2 button is removed and replaced by one that calls proceed, which closes the
        // dialog.
        ib.remove();

        ib = new ImageButton(game, game.getMsg().get("proceed"), new Runnable() {
            @Override
            public void run() {
                proceed();
            }
        });
        ib.setPosition(-ib.getWidth()/2, -400);
        getActor().addActor(ib);

        ((TheWall) game).selectEpisode(game.getEpisode().id + 1);
    }

    private void proceed() {
        abortClick();
    }

    @Override
    public boolean onBackPressed() {
        abortClick();
        // Returning true marks back as handled, and it takes the same path as the close button.
        return true;
    }

    private void abortClick() {
        // The closing work is wrapped so it can run at once or after the gift dialog closes.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ((TheWall) game).playMenuMusic();

                // Hides first, then fades to the menu screen and gives it a start hook that
                // switches it to mode 1 and skips its title.
                hide();
                ((TheWall) game).fadeThenEnd(context, "menu");
                ((MenuScreen) ((TheWall) game).getScreen("menu")).setOnStart(new Runnable() {
                    @Override
                    public void run() {
                        ((MenuScreen) ((TheWall) game).menuScreen).switchToMode(1);
                        ((MenuScreen) ((TheWall) game).menuScreen).skipTitle();
                    }
                });
            }
        };
        // When the current episode id % 100 equals 2, a gift dialog is shown first, and its close
        // runs the same closing work.
        if(game.getEpisode().id % 100 == 2) {
            GiftDialog gd = new GiftDialog((TheWall) game, context, game.getMsg().get("congratz"), game.getMsg().get("rewardInfo"), "catapult_02", true);
            gd.setOnClose(r);
            gd.show();
        } else {
            r.run();
        }
    }

}

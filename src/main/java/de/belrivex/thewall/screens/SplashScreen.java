/*
 * Shows the start-up splash while the game's assets load, then hands over to the menu screen. One
 * action sequence on the stage runs the show: a full-stage white image fades in, the logo textures
 * load and initLogo starts the animated logo, then after five seconds the stage fades out and the
 * same image returns with the splash picture. Once initWhenReady is set, render polls the game's
 * asset manager each frame and draws a progress bar at the bottom, and calls initialize when
 * loading reports done. onEnd disposes the textures the screen loaded itself.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;

import java.util.Random;

public class SplashScreen extends StagedScreen {
    /**
     * These textures are created only inside the first run action of the constructor's sequence,
     * so they stay null until then; render checks progressBarHole and onEnd checks each one for
     * null before use.
     */
    private Texture triplay, splashTexture, progressBarHole, progressBarFill;
    private Texture triplay_blue, triplay_green, triplay_violet, triplay_e1, triplay_e2, triplay_e3;
    private ShapeRenderer shapeRenderer;
    private float elapsed;
    /**
     * While true, each render frame polls the asset manager. It is set once the logo is built and
     * set again after the splash picture fades in.
     */
    private boolean initWhenReady = false;
    /**
     * Backs the full-stage image shown first. It is disposed as soon as the splash texture
     * replaces it, which is why onEnd does not list it.
     */
    private final Texture whiteTexture;

    public SplashScreen(final TheWall game) {
        super(game);
        new Random();
        whiteTexture = new Texture(Gdx.files.internal("data/white.png"));
        final Image img = new Image(whiteTexture);

        // The image covers the whole stage and is reused later for the splash picture, so it keeps
        // these bounds for both.
        img.setBounds(0, 0, stage.getWidth(), stage.getHeight());
        // Timeline: 0.25 s fade-in, then loading and the logo animation, a 5 s hold, a 0.25 s
        // fade-out, then the splash picture with its own 0.25 s fade-in.
        stage.addAction(Actions.sequence(Actions.fadeIn(0.25f), Actions.run(new Runnable() {

            @Override
            public void run() {
                triplay = new Texture("data/triplay.png");
                triplay_blue = new Texture("data/triplay_blue.png");
                triplay_green = new Texture("data/triplay_green.png");
                triplay_greenm = new Texture("data/triplay_greenm.png");
                triplay_green2 = new Texture("data/triplay_green2.png");
                triplay_violet = new Texture("data/triplay_violet.png");
                triplay_e1 = new Texture("data/triplay_e1.png");
                triplay_e2 = new Texture("data/triplay_e2.png");
                triplay_e3 = new Texture("data/triplay_e3.png");
                progressBarHole = new Texture("data/progressbar_hole.png");
                progressBarFill = new Texture("data/progressbar_orange.png");
                splashTexture = new Texture(Gdx.files.internal("data/splash.jpg"));
                // initEarly runs only after the logo textures exist and before the logo animation
                // is built.
                game.initEarly();
                initLogo();
                initWhenReady = true;
            }
        }), Actions.delay(5), Actions.fadeOut(0.25f), Actions.run(new Runnable() {

            @Override
            public void run() {
                // Clearing the stage removes the logo actors, so only img, now showing the splash
                // picture, is on screen for the rest of the load.
                stage.clear();
                stage.addActor(img);
                img.setDrawable(new TextureRegionDrawable(new TextureRegion(splashTexture)));
                try {
                    // The white texture is disposed only after img's drawable points at
                    // splashTexture, so no actor still draws it. A failure is logged and the
                    // sequence carries on.
                    whiteTexture.dispose();
                } catch (Throwable e) {
                    Gdx.app.error("THEWALL", e.getClass().getName() + " - " + e.getMessage());
                }
                stage.addAction(Actions.sequence(Actions.fadeIn(0.25f), Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        initWhenReady = true;
                    }
                })));
            }
        })));
        // img is added after the sequence is set up, so the white image is what the first fade
        // shows.
        stage.addActor(img);
        Gdx.input.setInputProcessor(stage);
    }

    public Texture triplay_greenm;

    private Texture triplay_green2;

    /**
     * Builds the animated logo around the green piece at (458, 280); each other piece is placed
     * relative to its x or at a fixed y. Every piece except the green ones starts fully
     * transparent and fades in on a delay, so the logo assembles over roughly the first two
     * seconds: e1 at 0.5 s, violet at 0.45 s, blue at 0.65 s, e2 at 0.75 s, e3 at 1 s.
     */
    public void initLogo() {
        Image green = new Image(triplay_green);
        green.setPosition(458f, 280f);
        Image greenm = new Image(triplay_greenm);
        // greenm starts at the top edge of green with zero height and grows to 150 by 290 while
        // green2 moves up 290 px in the same 0.5 s, so green2 rides the top of the growing piece.
        greenm.setPosition(458f, green.getHeight() + 280);
        greenm.setHeight(0);
        Image green2 = new Image(triplay_green2);
        green2.setPosition(458f, green.getHeight() + 280);
        greenm.addAction(Actions.sizeTo(150f, 290f, 0.5f, Interpolation.sineIn));
        green2.addAction(Actions.moveBy(0f, 290f, 0.5f, Interpolation.sineIn));
        Image violet = new Image(triplay_violet);
        violet.setOrigin(75f, 75f);
        violet.setPosition(green.getX(), 569f);
        // Violet starts at -90 degrees and rotates 60 degrees about its (75, 75) origin, settling
        // at -30 with an elastic overshoot.
        violet.rotateBy(-90);
        violet.setColor(1, 1, 1, 0.0f);
        violet.addAction(Actions.delay(0.45f, Actions.parallel(Actions.fadeIn(0.3f),
                Actions.rotateBy(60f, 1.25f, Interpolation.elasticOut))));

        Image blue = new Image(triplay_blue);
        // Blue pivots 75 px in from its right edge and turns from -30 to +30 degrees.
        blue.setOrigin(blue.getWidth() - 75f, 75f);
        blue.setPosition(green.getX() - 37f, 426f);
        blue.rotateBy(-30);
        blue.setColor(1, 1, 1, 0.0f);
        blue.addAction(Actions.delay(0.65f, Actions.parallel(Actions.fadeIn(0.3f),
                Actions.rotateBy(60f, 1.25f, Interpolation.elasticOut))));

        Image triplayImage = new Image(triplay);
        // The word mark starts 75 px right of the green piece and slides 400 px right, ending at x
        // = 458 + 75 + 400 = 933.
        triplayImage.setPosition(green.getX() + 75f, 405f);
        triplayImage.setColor(1, 1, 1, 0.0f);
        triplayImage.addAction(Actions.delay(
                0.5f,
                Actions.parallel(Actions.fadeIn(0.25f),
                        Actions.moveBy(400f, 0f, 1.5f, Interpolation.elasticOut))));

        Image e1 = new Image(triplay_e1);
        e1.setPosition(green.getX(), 513f);
        e1.setColor(1, 1, 1, 0.0f);
        e1.addAction(Actions.delay(0.5f, Actions.fadeIn(0.5f)));

        Image e2 = new Image(triplay_e2);
        e2.setPosition(green.getX() + 174f, 425f);
        e2.setColor(1, 1, 1, 0.0f);
        e2.addAction(Actions.delay(0.75f, Actions.fadeIn(0.5f)));

        Image e3 = new Image(triplay_e3);
        e3.setPosition(green.getX(), 280f);
        e3.setColor(1, 1, 1, 0.0f);
        e3.addAction(Actions.delay(1f, Actions.fadeIn(0.5f)));

        // The add order sets the draw order: triplayImage, blue and violet go under the green
        // pieces, and the e1-e3 overlays go on top.
        stage.addActor(triplayImage);
        stage.addActor(blue);
        stage.addActor(violet);

        stage.addActor(green);
        stage.addActor(greenm);
        stage.addActor(green2);

        stage.addActor(e1);
        stage.addActor(e2);
        stage.addActor(e3);
    }

    /**
     * Runs once the asset manager reports loading done; the game's setup runs before the switch to
     * the "menu" screen.
     */
    private void initialize() {
        game.initialize();
        game.startScreen("menu");
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        elapsed += delta;

        // progress bar of the asset manager, centered at the bottom
        if (game.getManager() != null && elapsed > 1 && progressBarHole != null) {
            stage.getBatch().begin();
            stage.getBatch().draw(progressBarHole, stage.getWidth() / 2 - 1106 / 2, 10f);
            stage.getBatch().draw(progressBarFill, stage.getWidth() / 2 - 1106 / 2 + 2, 11f, 0, 0,
                    (int) (1104 * game.getManager().getProgress()), 14);
            stage.getBatch().end();
        }
        if (initWhenReady) {
            try {
                // update() returns true once loading is done; any exception from the poll is
                // logged and the poll runs again on the next frame.
                if (game.getManager().update()) {
                    initialize();
                }
            } catch (Exception e) {
                Gdx.app.error("THEWALL", e.getMessage(), e);
            }
        }
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // The splash shows once; its own textures go with it.
        for (Texture t : new Texture[] {triplay, splashTexture, progressBarHole, progressBarFill, triplay_blue, triplay_green, triplay_greenm, triplay_green2, triplay_violet, triplay_e1, triplay_e2, triplay_e3})
            if (t != null) t.dispose();
    }
}

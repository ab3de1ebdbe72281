/*
 * Plays a timed slideshow read from a JSON story under data/. load must run before onStart,
 * because onStart reads story.images and schedules each image with a stage delay action. When that
 * delay ends, addImageToStage builds a Group holding the image and its texts, attaches in, out and
 * removal actions, and inserts it beneath the skip button. Both the skip button and a "finish" out
 * animation end the show through onBackPressed, which hands the press to the game.
 */
package com.galderio.catapultbase.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.slideshow.ScreenImage;
import com.galderio.catapultbase.slideshow.ScreenSound;
import com.galderio.catapultbase.slideshow.ScreenText;
import com.galderio.catapultbase.slideshow.Story;

public class SlideshowScreen extends StagedScreen {

    /**
     * Set only by load; a missing file leaves the previous value, which is null if load never
     * succeeded.
     */
    protected Story story;

    protected CenteredImage skipButton;

    protected ScreenImage currentImage;
    private int currentImageIndex;
    protected ScreenImage nextImage;

    public SlideshowScreen(MainGame game) {
        super(game);

        // In the 1920x1080 landscape stage this sits 100 units in from the right and top edges.
        this.skipButton=new CenteredImage(game, "btn_close", 1820, 980);
        this.skipButton.setOnClick(new Runnable() {
            @Override
            public void run() {
                // Clicking skip takes the same path as a hardware back press.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Replaces the base listener chain, so back listeners registered on this screen are not
        // consulted.
        return getGame().onInfoBackPressed();
    }

    public void load(String slideShow) {
        // The name is resolved against the internal assets folder, under data/.
        FileHandle file=Gdx.files.internal("data/"+slideShow);
        if(file!=null && file.exists()) {
            String json=file.readString();
            Json js=new Json();
            // Element types tell libGDX Json which class to build for the untyped texts, images
            // and sounds collections.
            js.setElementType(ScreenImage.class, "texts", ScreenText.class);
            js.setElementType(Story.class, "images", ScreenImage.class);
            js.setElementType(ScreenImage.class, "sounds", ScreenSound.class);
            this.story=js.fromJson(Story.class, json);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clearing removes actors and pending actions from any earlier run before the skip button
        // is re-added.
        this.stage.clear();
        this.stage.addActor(this.skipButton);


        //SCHEDULE EACH IMAGE AFTER ITS SHOW TIMER
        int i=0;

        // Every delay is counted from onStart, so showTimer is an absolute offset: showTimers of
        // 0, 5 and 10 show images at 0 s, 5 s and 10 s, not 5 s apart after each one.
        for(final ScreenImage si : this.story.images) {
            i++;
            // finalCnt is a 1-based position captured per image; with 3 images only the third gets
            // finish=true.
            final int finalCnt=i;
            this.stage.addAction(Actions.delay(si.showTimer, Actions.run(new Runnable() {
                @Override
                public void run() {
                    addImageToStage(si, finalCnt>=story.images.size());
                }
            })));
        }

        // The stage is the input processor, so the skip button receives touches.
        Gdx.input.setInputProcessor(getMultiplexer());

    }

    private void addImageToStage(final ScreenImage si, boolean finish) {
        // For example, in 1 s, view 3 s and out 1 s give 5 s before hide runs.
        float totalDuration=si.inDuration+si.outDuration+si.viewDuration;

        final Group screenHolder=new Group();
        // A positive width places an explicit box at si.x, si.y; otherwise the holder fills the
        // stage at its default 0,0 position.
        if(si.width>0) {
            screenHolder.setSize(si.width, si.height);
            screenHolder.setPosition(si.x, si.y);
        } else {
            screenHolder.setSize(this.stage.getWidth(), this.stage.getHeight());
        }
        // A centred origin makes bump, grow, shrink and explode scale around the middle.
        screenHolder.setOrigin(screenHolder.getWidth()/2f, screenHolder.getHeight()/2f);
        si.holder=screenHolder;

        // localTr records the texture in resources when this call loaded it, so onEnd can unload
        // it.
        si.loadedImage=new Image(localTr(si.image));
        // Without a width the image keeps its texture region's size.
        if(si.width>0)
            si.loadedImage.setSize(si.width, si.height);
        screenHolder.addActor(si.loadedImage);

        // Unknown animation names add no action, so the holder appears at once.
        if(si.inAnimation!=null) {
            if ("fade".equals(si.inAnimation)) {
                screenHolder.setColor(1, 1, 1, 0);
                screenHolder.addAction(Actions.fadeIn(si.inDuration));
            } else if ("slide".equals(si.inAnimation)) {
                // Starts one holder width past the left edge and slides to si.x, si.y.
                screenHolder.setX(-screenHolder.getWidth());
                screenHolder.addAction(Actions.moveTo(si.x, si.y, si.inDuration, Interpolation.sineOut));
            }  else if ("bump".equals(si.inAnimation)) {
                screenHolder.setScale(0);
                screenHolder.addAction(Actions.scaleTo(1,1, si.inDuration, Interpolation.bounceOut));
            } else if ("grow".equals(si.inAnimation)) {
                screenHolder.setScale(0);
                screenHolder.addAction(Actions.scaleTo(1,1, si.inDuration, Interpolation.smoother));
            }
        }
        //LOADING OUT ANIMATIONS
        if(si.outAnimation!=null) {
            // Out animations start after entry and view, e.g. 1 + 3 = 4 s, finishing at
            // totalDuration when out lasts 1 s.
            float outStart=si.inDuration+si.viewDuration;
            if ("fade".equals(si.outAnimation)) {
                screenHolder.addAction(Actions.delay(outStart, Actions.fadeOut(si.outDuration)));
            } else if ("slide".equals(si.outAnimation)) {
                screenHolder.addAction(Actions.delay(outStart, Actions.moveTo(-screenHolder.getWidth(), si.y, si.outDuration, Interpolation.sineIn)));
            }  else if ("shrink".equals(si.outAnimation)) {
                screenHolder.addAction(Actions.delay(outStart, Actions.scaleTo(0,0, si.outDuration, Interpolation.sineIn)));
            } else if ("explode".equals(si.outAnimation)) {
                screenHolder.addAction(Actions.delay(outStart, Actions.parallel(Actions.scaleTo(10,10, si.outDuration, Interpolation.pow2Out), Actions.fadeOut(si.outDuration))));
            } else if("finish".equals(si.outAnimation)) {
                screenHolder.addAction(Actions.delay(outStart, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                })));
            }
        }

        if(si.texts!=null) {
            for(ScreenText text : si.texts) {
                String gameText=text.text;
                // text.text is tried as a text key; if getText throws, the raw string is shown.
                try {
                    gameText=this.game.getText(text.text);
                }catch (Exception e){

                }
                final Actor actor;
                // A positive width gives a wrapping, centred Label; otherwise a LabelContainer is
                // used.
                if(text.width>0) {
                    actor = new Label(gameText, "white".equals(text.color)?this.game.whiteStyle:this.game.blackStyle);
                    ((Label) actor).setWrap(true);
                    ((Label) actor).setAlignment(Align.center);
                } else {
                    actor = new LabelContainer(gameText, "white".equals(text.color)?this.game.whiteStyle:this.game.blackStyle);
                }
                // text.y is the vertical centre, so half the height is subtracted.
                actor.setPosition(text.x, text.y-actor.getHeight()/2);
                actor.setOrigin(actor.getWidth()/2, actor.getHeight()/2);
                if(text.width>0) {
                    actor.setWidth(text.width);
                }
                if(text.inAnimation!=null) {
                    if ("fade".equals(text.inAnimation)) {
                        actor.setColor(1, 1, 1, 0);
                        actor.addAction(Actions.fadeIn(text.inDuration));
                    } else if ("scroll".equals(text.inAnimation)) {
                        // Starts half its preferred height below the holder's bottom edge, then
                        // moves up to text.x, text.y.
                        actor.setY(0-((Label) actor).getPrefHeight()/2);
                        actor.addAction(Actions.moveTo(text.x, text.y, text.inDuration));
                    } else if ("bump".equals(text.inAnimation)) {
                        actor.setScale(0);
                        actor.addAction(Actions.scaleTo(1,1, text.inDuration, Interpolation.bounceOut));
                    } else if ("grow".equals(text.inAnimation)) {
                        actor.setScale(0);
                        actor.addAction(Actions.scaleTo(1,1, text.inDuration, Interpolation.smoother));
                    }
                }
                //LOADING OUT ANIMATIONS
                if(text.outAnimation!=null) {
                    if ("fade".equals(text.outAnimation)) {
                        // Here showTimer is the hold time after entry, unlike an image's
                        // showTimer: in 0.5, showTimer 2 and out 0.5 start the fade at 2.5 s.
                        actor.addAction(Actions.delay(text.inDuration+text.showTimer, Actions.fadeOut(text.outDuration)));
                    } else if ("scroll".equals(text.outAnimation)) {
                        // Scrolls out past the holder's top edge.
                        actor.addAction(Actions.delay(text.inDuration+text.showTimer, Actions.moveTo(text.x, ((Label) actor).getPrefHeight()/2+screenHolder.getHeight(), text.outDuration)));
                    }  else if ("shrink".equals(text.outAnimation)) {
                        actor.addAction(Actions.delay(text.inDuration+text.showTimer, Actions.scaleTo(0,0, text.outDuration, Interpolation.sineIn)));
                    } else if ("explode".equals(text.outAnimation)) {
                        actor.addAction(Actions.delay(text.inDuration+text.showTimer, Actions.parallel(Actions.scaleTo(10,10, text.outDuration, Interpolation.pow2Out), Actions.fadeOut(text.outDuration))));
                    }
                }

                // Removes the text once its whole timeline ends, e.g. 0.5 + 2 + 0.5 = 3 s. These
                // actions only tick once the actor is in the holder, so the timeline starts after
                // waitTimer.
                actor.addAction(Actions.delay(text.inDuration+text.showTimer+text.outDuration, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        actor.remove();
                    }
                })));

                // waitTimer delays adding the text to the holder, counted from when the holder
                // itself starts acting.
                screenHolder.addAction(Actions.delay(text.waitTimer, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        screenHolder.addActor(actor);
                    }
                })));
            }
        }
        // The last image is never hidden and stays until the screen is left.
        if(!finish)
            screenHolder.addAction(Actions.delay(totalDuration, Actions.run(new Runnable() {
            @Override
            public void run() {
                si.hide();
            }
        })));
        // Inserting before the skip button keeps the button drawn on top, while later images draw
        // over earlier ones.
        this.stage.getRoot().addActorBefore(this.skipButton, screenHolder);
    }

}

/*
 * Builds the screen shown before a level starts: a darkened shared menu background, a blue box
 * with the level number and mission text, a character sliding in, and a delayed speech balloon
 * with recommended projectiles or items. onStart rebuilds the stage. When the level needs
 * downloading, a LoadLevelRequest runs first under a "downloading" label, and its success callback
 * swaps in the returned level before calling addLevelInfo and showing the forward button. The
 * claimInput flag is set in onStart and cleared by every control that leaves the screen; while it
 * is set, render takes the input processor back each frame. Recommended entries that are not free
 * open the shop through buy.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.pojo.FreeProjectiles;
import com.galderio.catapultbase.screens.BackListener;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.LoadLevelRequest;
import de.belrivex.thewall.communication.ShopRequest;
import de.belrivex.thewall.component.CharacterImage;
import de.belrivex.thewall.component.MainBk;
import de.belrivex.thewall.component.NewShopDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LoadingScreen extends StagedScreen {

    private Image charimg;
    private final CenteredImage btn_info;
    private final CenteredImage btn_back;
    private final CenteredImage btn_next;
    private CenteredImage btn_noads = null;
    /**
     * While true, render puts the multiplexer back as input processor whenever something else has
     * replaced it; each leaving action clears it first so this screen does not grab input during
     * the fade or on the info screen.
     */
    private boolean claimInput;
    private CharacterImage imgChar1;
    private Image img;
    private Image back;
    /**
     * Created only on the download path; addLevelInfo removes it once the level has arrived, and
     * showError rewrites its text on failure.
     */
    private Label downloadLabel;
    /**
     * Built once here and rebuilt in buy whenever NewShopDialog.needInit is set.
     */
    private NewShopDialog shopDialog;

    public LoadingScreen(final TheWall game) {
        super(game);
        btn_back = new CenteredImage(game, "btn_back", 100, 200);
        btn_back.setOnClick(new Runnable() {
            @Override
            public void run() {
                game.onBackPressed();
            }
        });
        // Placed 100 px in from the right edge at half the stage height, using the stage size at
        // construction time.
        btn_next = new CenteredImage(game, "btn_forward_2", stage.getWidth() - 100, stage.getHeight() / 2);
        btn_next.setOnClick(new Runnable() {

            @Override
            public void run() {
                // Outstanding asset loading is completed and textures initialised before the fade
                // to "play"; claimInput is cleared so render stops reclaiming input during the
                // transition.
                game.getManager().finishLoading();
                getGame().initTextures();
                claimInput = false;
                game.fadeThenEnd(LoadingScreen.this, "play");
            }
        });
        btn_info = new CenteredImage(game, "btn_info", 100, stage.getHeight() - 100);
        btn_info.setOnClick(new Runnable() {

            @Override
            public void run() {
                // Cleared so the info screen keeps its own input processor instead of render
                // taking it back.
                claimInput = false;
                game.openInfo("loading");
            }
        });
        shopDialog = new NewShopDialog(game, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (game.getLevel().id < 0) {
            back = new Image(game.tr("pre-level-blue-box"));
            back.setPosition(stage.getWidth() / 2 - back.getWidth() / 2, 100);
        } else {
            back = new Image(game.tr("pre-level-blue-box"));
            back.setPosition(stage.getWidth() / 2 - back.getWidth() / 2, 100);
        }
        // From here on, render enforces this screen's multiplexer as input processor.
        claimInput = true;

        // The stage is emptied because every onStart adds all actors again. The shared MainBk
        // singleton is re-added, stripped of its groups, given the menu theme and darkened.
        stage.clear();
        stage.addActor(MainBk.getInstance(getGame()));
        MainBk.getInstance(getGame()).clearGroups();
        getGame().addMenuTheme(MainBk.getInstance(getGame()));
        MainBk.getInstance(getGame()).darken();

        stage.addActor(back);
        // The level info and forward button wait for the request. The returned level replaces the
        // current one before addLevelInfo reads it, and a failure only changes the downloading
        // label's text.
        if (game.getLevel().needDownload) {
            final LoadLevelRequest levelRequest = new LoadLevelRequest(game.getLevel().episode, game.getLevel().id);
            levelRequest.send(new Runnable() {

                @Override
                public void run() {
                    getGame().setLevel(levelRequest.result);
                    addLevelInfo();
                    stage.addActor(btn_next);
                    btn_next.popup(0, 1);
                }
            }, new Runnable() {

                @Override
                public void run() {
                    showError();
                }
            });
            addDownloadInfo();
        } else {
            addLevelInfo();
        }

        // The left-facing texture name comes from replacing every "char" in the character texture
        // name, so "char3" becomes "charl3".
        imgChar1 = new CharacterImage(getGame(), game.getCharacter().character.tex.replace("char", "charl"));
        imgChar1.setWall(MainBk.getInstance(getGame()).getWall());
        imgChar1.setPosition(-600, 200);
        getGame().getGoogleServices().isAdShown();
        // The character starts off screen at x = -600, waits 0.5 s, then slides to (100, 200) over
        // 1 s with sine-out easing.
        imgChar1.addAction(Actions.delay(0.5f, Actions.sequence(Actions.moveTo(100, 200, 1, Interpolation.sineOut))));
        stage.addActor(imgChar1);
        stage.addActor(btn_back);
        // Without a download, the forward button appears right away instead of from the request
        // callback.
        if (!game.getLevel().needDownload) {
            stage.addActor(btn_next);
            btn_next.popup(3, 1);
        }

        // The no-ads offer applies only while the purchase is not owned and the store returns a
        // non-empty price for "jtwnoads".
        if (!getGame().getGoogleServices().getNoAds() && !"".equals(getGame().getGoogleServices().getPrice("jtwnoads"))) {
            ClickListener listener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    buyNoAds();
                }
            };

            btn_noads = new CenteredImage(getGame(), "ic_no-ads", stage.getWidth() - 125, 200);
            btn_noads.setOnClick(new Runnable() {
                @Override
                public void run() {
                    buyNoAds();
                }
            });
        }

        Gdx.input.setInputProcessor(getMultiplexer());

    }

    /**
     * Shows a confirmation dialog whose button text is the store price. On confirm it removes
     * btn_noads, so it relies on onStart having created that button in the same branch that wires
     * this method.
     */
    private void buyNoAds() {
        ConfirmationDialog dialog = new ConfirmationDialog(getGame(), LoadingScreen.this, "noads", "", game.getMsg().get("noadsinfo"));
        dialog.setButtonText(getGame().getGoogleServices().getPrice("jtwnoads"));
        dialog.setOnClick(new Runnable() {

            @Override
            public void run() {
                // Clearing the input processor stops further touches. While claimInput is still
                // true, render reinstalls the multiplexer on the next frame.
                Gdx.input.setInputProcessor(null);
                game.playClick();
                btn_noads.remove();
                getGame().getGoogleServices().buyItem("jtwnoads");
            }
        });
        dialog.show();
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // The banner stays up only when the next screen is "select".
        if (!"select".equals(getGame().newscreen)) {
            getGame().getGoogleServices().hideSmartBanner();
        }
    }

    /**
     * Runs either directly from onStart or from the download success callback, after the level is
     * set. It loads the level's assets and removes the downloading label if one exists.
     */
    private void addLevelInfo() {
        ((TheWall) game).loadLevelAssets();
        if (downloadLabel != null) {
            downloadLabel.remove();
        }
        EffectLabel levelLabel = new EffectLabel(game.getMsg().format("level", game.getLevel().id), game.captionStyle);
        levelLabel.setFontScale(0.75f);
        // The label's top sits 30 px below the box top: with a 400 px box and a 50 px label, y =
        // 400 + 110 - 50 - 30 = 430.
        levelLabel.setPosition(350, back.getHeight() + 110 - levelLabel.getHeight() - 30);
        stage.addActor(levelLabel);
        Label lblMission = new EffectLabel(game.getMsg().get("mission"), game.captionStyle);
        lblMission.setFontScale(0.75f);
        lblMission.setPosition(stage.getWidth() / 2 - lblMission.getPrefWidth() / 2, 320);

        // goalText 1 with a collect amount uses "goal1c" with the reach and collect amounts.
        // goalText 1 alone, 2 and -1 each use their own key, and any other value shows no
        // description.
        if (game.getLevel().goal.goalText == 1 && game.getLevel().goal.collectAmount > 0) {
            Label description = new Label(game.getMsg().format("goal1c", Integer.toString(game.getLevel().goal.reachAmount), Integer.toString(game.getLevel().goal.collectAmount)), game.blackStyle);
            // Only goalText 1 gets a wind suffix. "Turning" applies when windMax > 10 and windMin
            // < -10; otherwise |wind| >= 50 is strong and >= 25 a breeze. Wind -30 with range [-5,
            // 5] gives a breeze.
            if (game.getLevel().windMax > 10 && game.getLevel().windMin < -10) {
                description.setText(description.getText().append(" " + game.getMsg().get("windTurning")));
            } else if (Math.abs(game.getLevel().wind) >= 50) {
                description.setText(description.getText().append(" " + game.getMsg().get("windStrong")));
            } else if (Math.abs(game.getLevel().wind) >= 25) {
                description.setText(description.getText().append(" " + game.getMsg().get("windBreeze")));
            }
            description.setFontScale(0.65f);
            description.setWidth(1100);
            description.setWrap(true);
            description.setAlignment(Align.center);
            description.setPosition(550, 220);
            stage.addActor(description);
        } else if (game.getLevel().goal.goalText == 1) {
            Label description = new Label(game.getMsg().format("goal1", Integer.toString(game.getLevel().goal.reachAmount)), game.blackStyle);
            if (game.getLevel().windMax > 10 && game.getLevel().windMin < -10) {
                description.setText(description.getText().append(" " + game.getMsg().get("windTurning")));
            } else if (Math.abs(game.getLevel().wind) >= 50) {
                description.setText(description.getText().append(" " + game.getMsg().get("windStrong")));
            } else if (Math.abs(game.getLevel().wind) >= 25) {
                description.setText(description.getText().append(" " + game.getMsg().get("windBreeze")));
            }
            description.setFontScale(0.65f);
            description.setWidth(1100);
            description.setWrap(true);
            description.setAlignment(Align.center);
            description.setPosition(550, 220);
            stage.addActor(description);
        } else if (game.getLevel().goal.goalText == 2) {
            Label description = new Label(game.getMsg().format("goal2", Integer.toString(game.getLevel().goal.reachAmount)), game.blackStyle);
            description.setFontScale(0.65f);
            description.setWidth(1100);
            description.setWrap(true);
            description.setAlignment(Align.center);
            description.setPosition(550, 220);
            stage.addActor(description);
        } else if (game.getLevel().goal.goalText == -1) {
            Label description = new Label(game.getMsg().format("goal101", Integer.toString(game.getLevel().goal.reachAmount)), game.blackStyle);
            description.setFontScale(0.65f);
            description.setWidth(1100);
            description.setWrap(true);
            description.setAlignment(Align.center);
            description.setPosition(550, 220);
            stage.addActor(description);
        }

        // Entries whose id equals the goal's reachWhat are left out of both maps. A repeated id
        // keeps its last entry, because put overwrites.
        Map<Integer, Integer> free = new HashMap<>();
        for (FreeProjectiles freeProjectiles : game.getLevel().free) {
            if (freeProjectiles.id == game.getLevel().goal.reachWhat) {
                continue;
            }
            free.put(freeProjectiles.id, freeProjectiles.amount);
        }
        final Map<Integer, FreeProjectiles> recommended = new HashMap<>();
        for (final FreeProjectiles freeProjectiles : game.getLevel().recommended) {
            if (freeProjectiles.id == game.getLevel().goal.reachWhat) {
                continue;
            }
            recommended.put(freeProjectiles.id, freeProjectiles);
        }

        stage.addActor(lblMission);
        final Group speech = new Group();
        speech.setPosition(650, 450);
        Image speechImage = new Image(localTr("pre-level-voice-balloon"));
        speech.addActor(speechImage);
        speech.setSize(speechImage.getWidth(), speechImage.getHeight());

        Label hintLabel;
        // A non-empty hintText is used as a message key; otherwise the generic "recommended" text
        // is shown.
        if (game.getLevel().hintText != null && !"".equals(game.getLevel().hintText)) {
            hintLabel = new Label(game.getMsg().format(game.getLevel().hintText), game.blackStyle);
        } else {
            hintLabel = new Label(game.getMsg().get("recommended"), game.blackStyle);
        }

        hintLabel.setFontScale(.65f);
        hintLabel.setWrap(true);
        hintLabel.setAlignment(Align.center);
        hintLabel.setWidth(750);
        // Centres the 750 px label on x = 580 inside the balloon: 580 - 375 = 205.
        hintLabel.setPosition(580 - (hintLabel.getWidth() / 2), 220);
        speech.addActor(hintLabel);

        if (!recommended.isEmpty()) {
            int i = 0;
            int gap = 800 / recommended.size();
            for (final Map.Entry<Integer, FreeProjectiles> e : recommended.entrySet()) {
                final Group itemGroup = new Group();
                itemGroup.setWidth(200);
                itemGroup.setHeight(100);
                // Slots are 200 px apart around x = 420, using integer division on the count.
                // Three entries give x = 220, 420 and 620. Slot order follows HashMap iteration,
                // not list order.
                itemGroup.setPosition((i - recommended.size() / 2) * 200 + 420, 40);
                // type 1 marks a projectile, anything else an item
                boolean isFree = false;
                // Only projectiles (type 1) that also appear in the free map get the free stamp
                // and amount label; items are never stamped.
                if (free.containsKey(e.getKey()) && e.getValue().type == 1) {
                    isFree = true;
                }
                Image itemIcon;
                if (e.getValue().type == 1) {
                    itemIcon = new Image(game.tr(getGame().database.getProjectile(e.getKey()).getRecotex()));
                } else {
                    itemIcon = new Image(game.tr(getGame().database.getItem(e.getKey()).getTex(getGame())));
                }
                itemIcon.setPosition(0, 50 - itemIcon.getHeight() / 2);
                itemGroup.addActor(itemIcon);
                if (isFree) {
                    final Image freeStamp = new Image(game.tr("free_stamp"));
                    freeStamp.setScale(0.8f);
                    freeStamp.setPosition(-15, -15);
                    itemGroup.addActor(freeStamp);

                    Label freelabel = new Label(Integer.toString(free.get(e.getKey())), game.captionStyle);
                    freelabel.setWidth(150);
                    freelabel.setFontScale(.6f);
                    freelabel.setAlignment(Align.center);
                    freelabel.setPosition(60, -20);
                    // The amount label ignores touches, so clicks go to the group's listener.
                    freelabel.setTouchable(Touchable.disabled);
                    itemGroup.addActor(freelabel);
                }
                speech.addActor(itemGroup);
                itemGroup.setTouchable(Touchable.enabled);
                final boolean finalIsFree = isFree;
                itemGroup.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Free entries do nothing on click; all others open the shop.
                        if (!finalIsFree) {
                            buy(e.getKey());
                        }
                    }
                });

                i++;
            }
        }

        // The balloon appears after 1.5 s, when the character's 0.5 s delay and 1 s slide have
        // ended.
        stage.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                stage.addActor(speech);
            }
        })));
        stage.addActor(btn_info);
        getGame().getCharNum();
        if (charimg != null) {
            charimg.remove();
        }
    }

    /**
     * Three paths. If the dialog needs init and no shop articles are loaded, a ShopRequest runs
     * first and shows either a new dialog or a network error dialog. If it needs init but data
     * exists, a new dialog is shown at once. Otherwise the existing dialog is reused.
     */
    private void buy(Integer key) {
        if (NewShopDialog.needInit) {
            if (getGame().shopData == null || getGame().shopData.articles == null) {
                new ShopRequest(getGame()).send(new Runnable() {
                    @Override
                    public void run() {
                        shopDialog = new NewShopDialog(getGame(), LoadingScreen.this);
                        shopDialog.show();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        new ConfirmationDialog(getGame(), LoadingScreen.this, "error", "", game.getMsg().get("networkError")).show();
                    }
                });
            } else {
                shopDialog = new NewShopDialog(getGame(), this);
                shopDialog.show();
            }
        } else {
            shopDialog.show();
        }
    }

    private void addDownloadInfo() {
        // A 1170 px wrapped, centred label placed horizontally centred at half the stage height.
        downloadLabel = new Label(game.getMsg().get("downloadingLevel"), getGame().levelStyle);
        downloadLabel.setWidth(1170);
        downloadLabel.setWrap(true);
        downloadLabel.setAlignment(Align.center);
        downloadLabel.setPosition(stage.getWidth() / 2 - downloadLabel.getWidth() / 2, stage.getHeight() / 2);
        stage.addActor(downloadLabel);
    }

    private void showError() {
        // Depends on addDownloadInfo having created the label on this same download path.
        downloadLabel.setText(game.getMsg().get("downloadError"));
    }

    /**
     * Always consumes the event. Registered back listeners get the first chance, in order, and the
     * first one returning true stops the walk. If none does, the screen fades to "select".
     */
    @Override
    public boolean onBackPressed() {
        claimInput = false;
        // The listeners are copied first so a listener can unregister itself while the loop runs
        // without breaking the iteration.
        for (BackListener listener : new LinkedList<BackListener>(backListeners)) {
            if (listener.onBackPressed()) {
                return true;
            }
        }
        getGame().fadeThenEnd(this, "select");
        return true;
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        ((TheWall) game).hasLoadingFinished();
        // Reclaims input only while claimInput is set, for example after the no-ads confirmation
        // cleared the processor.
        if (Gdx.input.getInputProcessor() != getMultiplexer() && claimInput) {
            Gdx.input.setInputProcessor(getMultiplexer());
        }
    }

    /**
     * Narrows the game type so TheWall-specific members such as shopData and database can be used
     * without casts.
     */
    @Override
    public TheWall getGame() {
        return (TheWall) super.getGame();
    }

}

/*
 * Builds and runs the game's main menu screen on a scene2d stage, moving between a home view, an
 * episode picker, a side picker and the dialogs those views open. The constructor creates the
 * long-lived buttons once, and onStart rebuilds the stage each time the screen starts. onStart
 * loads the player's side characters, starts network requests for shop, registration and player
 * data, and enters mode 0. switchToMode always runs removeFromMode before addToMode; these animate
 * actors out of and into the shared MainBk background, in front of or behind its wall. Touch input
 * goes to stage listeners, and controller keys go through onButtonDown and selectByController.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.galderio.catapultbase.component.AnimatedImage;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.component.PopupWindow;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.pojo.Episode;
import com.galderio.catapultbase.pojo.GameCharacter;
import com.galderio.catapultbase.pojo.InventoryCharacter;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.screens.BackListener;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.FetchPlayerRequest;
import de.belrivex.thewall.communication.RegisterRequest;
import de.belrivex.thewall.communication.ShopRequest;
import de.belrivex.thewall.component.CharacterImage;
import de.belrivex.thewall.component.DiamondDisplay;
import de.belrivex.thewall.component.GiftDialog;
import de.belrivex.thewall.component.MainBk;
import de.belrivex.thewall.component.NewShopDialog;
import de.belrivex.thewall.pojo.HomeDrool;

import java.util.LinkedList;

/**
 * A screen whose state is the int mode plus whichever actors addToMode has parented. The dialog
 * field is the single route for controller keys while a dialog is visible.
 */
public class MenuScreen extends StagedScreen {
    private Image imgChar0;
    private CharacterImage side1Image;
    private CharacterImage side0Image;
    private ScrollPane scrollPane;

    private Image pvp;
    private Image singlePlayer;
    private Image drool;
    /**
     * Runs once at the end of the next onStart and is then cleared, so a runner set with
     * setOnStart fires a single time.
     */
    private Runnable onStartRunner;
    private Group epiGroup;
    private Group poster;
    private Group speech;
    private Group challenge;
    /**
     * Index of the button highlighted by the controller: 0 pvp, 1 play, 2 challenge. onStart sets
     * it to -1, which highlights nothing.
     */
    private int controllerButton;
    private CenteredImage btn_chars;
    private CenteredImage btn_chars2;

    private static final String VIDEO_URL = "https://youtube.com/embed/POqJjSKN78s?autoplay=1";

    /**
     * Creates only the actors that last across starts. Anything that depends on the current
     * character or inventory is built in onStart instead, because onStart clears the stage every
     * time.
     */
    public MenuScreen(final TheWall game) {
        super(game);
        sky = game.tr("sky-clouds");

        selectEpisode = new EffectLabel(game.getMsg().get("selectEpisode"), game.captionStyle);
        selectEpisode.setFontScale(0.75f);

        // Centred horizontally, 300 units below the top edge. onStart pops it up, and the non-home
        // modes pop it down.
        title = new CenteredImage(game, "title", stage.getWidth() / 2, stage.getHeight() - 300);

        btn_back = new CenteredImage(game, "btn_back", 100, 100);
        btn_back.setOnClick(new Runnable() {
            @Override
            public void run() {
                game.onBackPressed();
            }
        });
        ebtn_back = new CenteredImage(game, "btn_back", 100, 100);
        ebtn_back.setOnClick(new Runnable() {
            @Override
            public void run() {
                game.onBackPressed();
            }
        });
        // The shop and wheel buttons start at the same point (1250, 100). Mode 0 then animates
        // them to their own slots at the right edge.
        btn_shop = new CenteredImage(game, "btn_shop", 1250, 100);
        btn_shop.setOnClick(new Runnable() {
            @Override
            public void run() {
                openShop();
            }
        });
        btn_wheel = new CenteredImage(game, "btn_lucky", 1250, 100);
        btn_wheel.setOnClick(new Runnable() {
            @Override
            public void run() {
                game.openWheel();
            }
        });
        btn_options = new CenteredImage(game, "btn_options", 100, stage.getHeight() - 450);
        btn_options.setOnClick(new Runnable() {
            @Override
            public void run() {
                game.openOptions();
            }
        });
        btn_info = new CenteredImage(game, "btn_info", 100, stage.getHeight() - 300);
        btn_info.setOnClick(new Runnable() {
            @Override
            public void run() {
                game.openInfo("");
            }
        });
        btn_share = new CenteredImage(game, "btn_share", stage.getWidth() - 100, stage.getHeight() - 200);
        // The coordinates are relative to the popup's actor group, which both invite buttons are
        // added to below, not to the stage.
        btn_facebook = new CenteredImage(game, "btn_facebook", -120, 0);
        btn_facebook.setOnClick(new Runnable() {
            @Override
            public void run() {
                // rewardReason is emptied before each invite call, so an invite is never paired
                // with a reason left over from an earlier action.
                getGame().rewardReason = "";
                getGame().getGoogleServices().facebookInvite();
            }
        });

        btn_gplay = new CenteredImage(game, "btn_gplay", 30, 0);
        btn_gplay.setOnClick(new Runnable() {
            @Override
            public void run() {
                getGame().rewardReason = "";
                getGame().getGoogleServices().sendInvites();
            }
        });
        btn_left = new CenteredImage(game, "btn_left", 90, stage.getHeight() / 2);
        btn_left.setOnClick(new Runnable() {
            @Override
            public void run() {
                // Steps 5 percent as a 0..1 fraction; never scrolls below 0, and the right button
                // stops at 1.
                scrollPane.setScrollPercentX(Math.max(scrollPane.getScrollPercentX() - .05f, 0));
            }
        });

        // In mode 0 this opens the episode picker. Without a chosen character it opens character
        // selection instead, because the picker reads the character's side.
        btn_play = new CenteredImage(game, "btn_play_", stage.getWidth() / 2, 100);
        btn_play.setOnClick(new Runnable() {
            @Override
            public void run() {
                if (game.getCharacter() == null) {
                    game.openChars();
                } else
                    switchToMode(1);
            }
        });

        btn_right = new CenteredImage(game, "btn_right", stage.getWidth() - 100, stage.getHeight() / 2);
        btn_right.setOnClick(new Runnable() {
            @Override
            public void run() {
                scrollPane.setScrollPercentX(Math.min(scrollPane.getScrollPercentX() + .05f, 1));
            }
        });

        // Arrow buttons beside each side character: s0 goes with side0Image (side 0), s1 with
        // side1Image (side 1).
        s0l = new CenteredImage(game, "btn_left", 90, stage.getHeight() / 2);
        s1l = new CenteredImage(game, "btn_left", 90, stage.getHeight() / 2);
        s0r = new CenteredImage(game, "btn_right", stage.getWidth() - 100, stage.getHeight() / 2);
        s1r = new CenteredImage(game, "btn_right", stage.getWidth() - 100, stage.getHeight() / 2);

        popup = new PopupWindow(game, this);
        // Opens to the left of btn_share and holds the two invite buttons.
        popup.setDimensions(500, 130).setDirection(PopupWindow.OpenDirection.LEFT);
        // Anchored 120 units from the right edge, just beside btn_share at width - 100, so it
        // opens leftward from the share button.
        popup.setPosition(stage.getWidth() - 120, stage.getHeight() - 152);
        popup.getActor().addActor(btn_gplay);
        popup.getActor().addActor(btn_facebook);
        btn_share.setOnClick(new Runnable() {
            @Override
            public void run() {
                if (popup.isVisible())
                    popup.hide();
                else
                    popup.show();
            }
        });

        arrow = new Image(game.tr("arrow"));
        // The pivot sits on the left edge, 70 units up, so rotations in mode 5 swing the arrow
        // around that point and not around its corner.
        arrow.setOrigin(0, 70);
        arrow.setPosition(stage.getWidth() / 2, 50);

        poster = new Group();
        poster.addActor(new Image(game.tr("poster_")));
        poster.setWidth(350);
        poster.setHeight(390);
        Label chooseSide = new Label(game.getMsg().get("chooseSide"), game.blackScoreStyle);
        poster.addActor(chooseSide);
        chooseSide.setWidth(300);
        chooseSide.setFontScale(0.75f);
        chooseSide.setAlignment(Align.center);
        chooseSide.setWrap(true);
        chooseSide.setPosition(35, 135);
        // Centres the 350-wide poster. For example, on a 1920-wide stage x = 960 - 175 = 785. Its
        // y of 150 is fixed.
        poster.setPosition(this.stage.getWidth() / 2 - poster.getWidth() / 2, 150);

        diamondView = new DiamondDisplay(game);
        diamondView.setPosition(this.stage.getWidth() - diamondView.getWidth() - 100, this.stage.getHeight() - 100);

        epiBack = new Image(game.tr("episodes_box_bk"));
        epiGroup = new Group();

        // Built once here. openShop reuses this instance whenever NewShopDialog.needInit is false,
        // and otherwise replaces it with a new one.
        shopDialog = new NewShopDialog(game, this);
    }

    /**
     * Squash-and-stretch loop of 0.5 + 1 + 0.5 = 2 seconds per cycle, made anew for each button
     * that selectByController highlights: clearActions frees a pooled action and empties it.
     */
    private Action buttonAction() {
        return Actions.forever(Actions.sequence(
                Actions.scaleTo(1.2f, 0.8f, 0.5f, Interpolation.sineOut),
                Actions.scaleTo(0.8f, 1.2f, 1f, Interpolation.sine),
                Actions.scaleTo(1f, 1f, 0.5f, Interpolation.sineIn)
        ));
    }

    /**
     * There are three paths. If needInit is set and shop data is missing, the data is fetched
     * first and the dialog is built in the success callback. If needInit is set and data is
     * present, a new dialog is built at once. Otherwise the existing shopDialog is shown again.
     * Each path stores the dialog in the dialog field so onButtonDown forwards keys to it.
     */
    private void openShop() {
        if (NewShopDialog.needInit) {
            if (getGame().shopData == null || getGame().shopData.articles == null) {
                new ShopRequest(getGame()).send(new Runnable() {
                    @Override
                    public void run() {
                        shopDialog = new NewShopDialog(getGame(), MenuScreen.this);
                        dialog = shopDialog;
                        shopDialog.show();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // A failed shop request leaves shopDialog as it was and shows only a
                        // network-error confirmation.
                        dialog = new ConfirmationDialog(getGame(), MenuScreen.this, "error", "", game.getMsg().get("networkError"));
                        dialog.show();
                    }
                });

            } else {
                shopDialog = new NewShopDialog(getGame(), this);
                dialog = shopDialog;
                shopDialog.show();
            }
        } else {
            dialog = shopDialog;
            shopDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resets the controller highlight, so the first DPAD press moves from -1 to 0 or -2.
        controllerButton = -1;

        if (getGame().shopData == null || getGame().shopData.articles == null) {
            // Prefetches shop data with no callbacks. If it finishes before the shop is opened,
            // openShop can skip its own request.
            new ShopRequest(getGame()).send(null, null);
        }

        // Removes every actor, including MainBk, the popup and the title, which is why they are
        // added again further down.
        stage.clear();

        // The character buttons are made again on each start, so their texture follows the current
        // character's bodyShape. With no character they fall back to the generic btn_char image.
        if (game.getCharacter() == null) {
            btn_chars = new CenteredImage(getGame(), "btn_char", 100, stage.getHeight() - 200);
            btn_chars2 = new CenteredImage(getGame(), "btn_char", stage.getWidth() / 2, 100);
        } else {
            btn_chars = new CenteredImage(getGame(), getGame().database.getCharacter(game.getCharacter().bodyShape).button, 100, stage.getHeight() - 200);
            btn_chars2 = new CenteredImage(getGame(), getGame().database.getCharacter(game.getCharacter().bodyShape).button, stage.getWidth() / 2, 100);
        }
        btn_chars2.setOnClick(new Runnable() {
            @Override
            public void run() {
                getGame().openChars();
            }
        });
        btn_chars.setOnClick(new Runnable() {
            @Override
            public void run() {
                getGame().openChars();
            }
        });

        epiGroup.setSize(stage.getWidth(), stage.getHeight());

        // An unregistered player gets a registration request. On success the startup gift dialog
        // is shown, player data is fetched, and the intro video starts once the dialog closes. A
        // registered player only has the player fetched, and any nonzero uncommitted coins are
        // then sent.
        if (!getGame().getGoogleServices().isRegistered()) {
            new RegisterRequest(getGame()).send(new Runnable() {
                @Override
                public void run() {
                    dialog = new GiftDialog(getGame(), MenuScreen.this, game.getMsg().get("startupGift"), game.getMsg().get("startupBottom"), null);
                    dialog.show();
                    new FetchPlayerRequest(getGame()).send(null, null);
                    // The close handler is attached after show(). It still runs, because the
                    // dialog cannot close before this callback returns.
                    dialog.setOnClose(new Runnable() {
                        @Override
                        public void run() {
                            startIntro();
                        }
                    });
                }
            }, null);
        } else {
            new FetchPlayerRequest(getGame()).send(new Runnable() {
                @Override
                public void run() {
                    if (getGame().getGoogleServices().getUncommittedCoins() != 0) {
                        getGame().sendUncommittedCoins();
                    }
                }
            }, null);
        }

        // Cleared so that the loop below picks fresh defaults from the current inventory rather
        // than keeping characters from an earlier start.
        side0Char = null;
        side1Char = null;

        side0chars = new Array<InventoryCharacter>();
        side1chars = new Array<InventoryCharacter>();

        // Each InventoryCharacter gets its database GameCharacter attached here. Later code reads
        // ic.character, for example side1Char.character.tex.
        for (InventoryCharacter ic : getGame().getInventory().sideChars) {
            GameCharacter c = getGame().database.getCharacter(ic.bodyShape);
            ic.character = c;

            // The first inventory entry of each side becomes that side's default. Because of the
            // else, a single entry can never fill both.
            if (side0Char == null && c.side == 0) {
                side0Char = ic;
            } else if (side1Char == null && c.side == 1) {
                side1Char = ic;
            }

            // Any side other than 0 goes into side1chars, but only side 1 can become side1Char.
            if (c.side == 0)
                side0chars.add(ic);
            else
                side1chars.add(ic);
        }

        imgChar0 = new AnimatedImage(game.mexiflya);

        imgChar0.setPosition(250, 250);

        // The inventory must hold at least one side-1 and one side-0 character. Otherwise
        // side1Char or side0Char is still null here and the .character access throws a
        // NullPointerException.
        side1Image = new CharacterImage(getGame(), side1Char.character.tex);
        side1Image.setWall(MainBk.getInstance(getGame()).getWall());
        side1Image.setPosition(stage.getWidth() - 150 - side1Image.getWidth(), 250);
        side1Image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.playClick();
                // The click has an effect only in modes 3, 4 and 5. It sets side 1 and its
                // character, then continues: mode 3 leads to the single-player episodes, mode 4 to
                // the pvp episodes, and mode 5 to the challenge via switchToMode(6).
                if (mode == 3 || mode == 4 || mode == 5) {
                    getGame().setSide(1);
                    getGame().setCharacter(side1Char);
                    if (mode == 3)
                        updateSide();
                    else if (mode == 4)
                        showPvpEpisodes();
                    else if (mode == 5) {
                        switchToMode(6);
                    } else
                        switchToMode(mode - 2);
                }
            }
        });

        side0Image = new CharacterImage(getGame(), side0Char.character.tex);
        side0Image.setWall(MainBk.getInstance(getGame()).getWall());
        side0Image.setPosition(150, 150);
        side0Image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.playClick();
                if (mode == 3 || mode == 4 || mode == 5) {
                    getGame().setSide(0);
                    getGame().setCharacter(side0Char);
                    if (mode == 3)
                        updateSide();
                    else if (mode == 4)
                        showPvpEpisodes();
                    else if (mode == 5)
                        switchToMode(6);
                    else
                        switchToMode(mode - 2);
                }
            }
        });

        // MainBk is a shared instance that stage.clear() detached, so it is added back first. That
        // puts it at the bottom of the draw order, under every button added later.
        stage.addActor(MainBk.getInstance(getGame()));
        // Empties whatever the previous start left in front of or behind the wall before this
        // start adds its own actors.
        MainBk.getInstance(getGame()).clearGroups();

        getGame().addMenuTheme(MainBk.getInstance(getGame()));

        singlePlayer = new Image(game.tr("episodes_poster"));
        singlePlayer.setPosition(800, 95);
        singlePlayer.setOrigin(singlePlayer.getWidth() / 2, singlePlayer.getHeight() / 2);
        singlePlayer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switchToMode(1);
                game.playClick();
            }
        });

        challenge = new Group();
        Image challengePoster = new Image(game.tr("daily-quests_poster"));
        // The group is sized to the poster so the click listener covers the whole poster. Its
        // origin at the centre lets selectByController scale it around the middle.
        challenge.setBounds(1250, 80, challengePoster.getWidth(), challengePoster.getHeight());
        challenge.setOrigin(challenge.getWidth() / 2, challenge.getHeight() / 2);
        challenge.addActor(challengePoster);
        // the daily task caption is split after its first word onto two lines
        String dailyText = game.getMsg().get("dailyTask");
        // The caption needs at least one space. With none, indexOf returns -1 and substring(0, -1)
        // throws. For example, "A B C" becomes "A" on the first line and "B C" on the second.
        String part1 = dailyText.substring(0, dailyText.indexOf(" "));
        String part2 = dailyText.substring(dailyText.indexOf(" ") + 1);
        LabelContainer dailyTask1 = new LabelContainer(part1, getGame().dailyStyle);
        dailyTask1.getLabel().setFontScale(0.75f);
        dailyTask1.setWrap(true);
        dailyTask1.setPosition(0, 430);
        // Both lines are tilted by -10 degrees, and the second sits 110 units lower and 10 to the
        // left of the first.
        dailyTask1.setRotation(-10);
        dailyTask1.setWidth(challengePoster.getWidth() - 200);
        challenge.addActor(dailyTask1);

        LabelContainer dailyTask2 = new LabelContainer(part2, getGame().dailyStyle);
        dailyTask2.getLabel().setFontScale(0.75f);
        dailyTask2.setWrap(true);
        dailyTask2.setPosition(-10, 320);
        dailyTask2.setRotation(-10);
        dailyTask2.setWidth(challengePoster.getWidth() - 200);
        challenge.addActor(dailyTask2);

        // A caption drawn over the single-player poster area. Mode 0 adds it in front of the wall
        // together with the three posters.
        epitext = new LabelContainer(game.getMsg().get("episodes"), getGame().levelStyle);
        epitext.getLabel().setFontScale(0.65f);
        epitext.setWrap(true);
        epitext.setPosition(855, 512);
        epitext.setRotation(-3);

        challenge.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switchToMode(6);
                game.playClick();
            }
        });

        // The centred origin lets the controller highlight scale this poster around its middle.
        // Clicking it asks for mode 2, which switchToMode handles without changing the mode.
        pvp = new Image(game.tr("player-vs-player_poster"));
        pvp.setPosition(300, 95);
        pvp.setOrigin(pvp.getWidth() / 2, pvp.getHeight() / 2);
        pvp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switchToMode(2);
                game.playClick();
            }
        });

        // These stay on the stage in every mode. addToMode only moves them on or off screen and
        // does not remove them.
        stage.addActor(btn_shop);
        stage.addActor(btn_wheel);
        stage.addActor(btn_chars);
        stage.addActor(popup);
        stage.addActor(btn_share);
        stage.addActor(title);
        // Pops the title in at once with a duration of 1. addToMode for mode 0 calls popup again
        // with the same values.
        title.popup(0.5F, 1f);

        switchToMode(0);

        // Until this runs, stage listeners receive no input, and the screen that was active before
        // still gets the events.
        Gdx.input.setInputProcessor(stage);

        getGame().getGoogleServices().silentLogin();

        // Runs after mode 0 is set up, so the runner can open a dialog or switch modes on a fully
        // built screen.
        if (onStartRunner != null) {
            onStartRunner.run();
            onStartRunner = null;
        }

        // playMenuMusic is skipped only while level1music is the current track.
        if (getGame().getMusicManager().getCurrentMusic() != getGame().level1music) {
            getGame().playMenuMusic();
        }

        // On a TV, the play button starts highlighted so the DPAD has a visible starting point.
        if (getGame().getGoogleServices().isOnTv())
            selectByController(1);

        // A one-shot flag, cleared before the gift dialog opens, so later starts do not repeat the
        // gift.
        if (getGame().requireCatapultGift) {
            getGame().requireCatapultGift = false;
            dialog = new GiftDialog(getGame(), this, game.getMsg().get("congratz"), game.getMsg().get("rewardInfo"), "catapult_01", true);
            dialog.show();
        }
    }

    private void startIntro() {
        getGame().onVideoPressed();
    }

    /**
     * Indices: 0 pvp, 1 play, 2 challenge. The previous button is stopped and reset to scale 1
     * first, so only one button runs a buttonAction. Indices outside 0..2 are stored but highlight
     * nothing.
     */
    private void selectByController(int index) {
        if (controllerButton == 0) {
            pvp.clearActions();
            pvp.setScale(1);
        } else if (controllerButton == 1) {
            btn_play.clearActions();
            btn_play.setScale(1);
        } else if (controllerButton == 2) {
            challenge.clearActions();
            challenge.setScale(1);
        }

        controllerButton = index;

        if (index == 1) {
            btn_play.clearActions();
            btn_play.addAction(buttonAction());
        } else if (index == 0) {
            pvp.clearActions();
            pvp.addAction(buttonAction());
        } else if (index == 2) {
            challenge.clearActions();
            challenge.addAction(buttonAction());
        }
    }

    /**
     * While a dialog is visible it gets every key and the screen ignores them. Otherwise the raw
     * codes 0 and DPAD_CENTER click play only when play is highlighted, code 7 clicks play at any
     * index, code 6 goes back, and the DPAD moves the highlight. Unmatched codes go to the
     * superclass.
     */
    @Override
    public void onButtonDown(int keyCode) {
        if (dialog != null && dialog.visible) {
            dialog.onButtonDown(keyCode);
            return;
        }
        if (keyCode == 0 || keyCode == Input.Keys.DPAD_CENTER) {
            if (controllerButton == 1)
                btn_play.click();
        } else if (keyCode == 7) {
            btn_play.click();
        } else if (keyCode == Input.Keys.DPAD_DOWN) {
            // There is no wrap or clamp. From 2, DPAD_DOWN stores 3 and highlights nothing, and a
            // following DPAD_UP returns to 2.
            selectByController(controllerButton + 1);
        } else if (keyCode == Input.Keys.DPAD_UP) {
            selectByController(controllerButton - 1);
        } else if (keyCode == Input.Keys.DPAD_LEFT) {
            selectByController(controllerButton - 1);
        } else if (keyCode == Input.Keys.DPAD_RIGHT) {
            selectByController(controllerButton + 1);
        } else if (keyCode == 6) {
            game.onBackPressed();
        } else
            super.onButtonDown(keyCode);
    }

    /**
     * Store a task for the next onStart, to run after mode 0 is built.
     */
    public void setOnStart(Runnable onStartRunner) {
        this.onStartRunner = onStartRunner;
    }

    private void openPvpSelect() {
        getGame().fadeThenEnd(this, "pvpselect");
    }

    /**
     * A background strip drawn straight through the batch by render before the stage, so every
     * actor appears on top of it.
     */
    private final TextureRegion sky;

    /**
     * Clears the frame to backgroundColor, advances all actions by delta, draws the sky, then
     * draws the stage. Acting before drawing means each frame shows the positions after this
     * frame's animation step.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        getStage().act(delta);

        stage.getBatch().begin();
        // Resets the batch tint to opaque white so the sky is drawn with its own colours, not with
        // a colour left over from an earlier draw.
        stage.getBatch().setColor(1, 1, 1, 1);
        // Anchors the sky's top to the stage's top. For example, a region 400 high on a stage 1080
        // high is drawn at y 680.
        stage.getBatch().draw(sky, 0, stage.getHeight() - sky.getRegionHeight());
        stage.getBatch().end();

        getStage().draw();
    }

    /**
     * switchToMode never stores 2 or 6. Those requests open another screen or a dialog and leave
     * the current mode as it is.
     */
    private int mode = 0;

    private final Label selectEpisode;
    private final CenteredImage title;
    private final CenteredImage btn_back;
    private final CenteredImage ebtn_back;
    private final CenteredImage btn_shop;
    private final CenteredImage btn_wheel;
    private final CenteredImage btn_options;
    private final CenteredImage btn_info;
    private final CenteredImage btn_share;
    private final CenteredImage btn_facebook;
    private final CenteredImage btn_gplay;
    private final CenteredImage btn_left;
    private final CenteredImage btn_play;
    private final CenteredImage btn_right;
    private final CenteredImage s0l;
    private final CenteredImage s1l;
    private final CenteredImage s0r;
    private final CenteredImage s1r;
    private final PopupWindow popup;
    private final Image arrow;
    private final DiamondDisplay diamondView;
    private final Image epiBack;
    private Array<InventoryCharacter> side0chars;
    private Array<InventoryCharacter> side1chars;
    private InventoryCharacter side0Char;
    private InventoryCharacter side1Char;
    private NewShopDialog shopDialog;

    /**
     * Always empties the current mode before setting the new one. addToMode reads mode, so the
     * assignment must come between the two calls.
     */
    public void switchToMode(int newMode) {

        // Outside debug builds, pvp only shows a notice. In debug it opens the pvp screen. In both
        // cases the menu stays in its current mode.
        if (newMode == 2) {
            if (TheWall.doDebug)
                getGame().showPvpScreen();
            else {
                dialog = new ConfirmationDialog(getGame(), MenuScreen.this, "Info", "", getGame().getMsg().get("availableSoon"));
                dialog.show();
            }
            return;
        }
        else if (newMode == 6) {
            getGame().openChallenge();
            return;
        }
        removeFromMode();
        mode = newMode;
        addToMode();
    }

    /**
     * Takes down every actor any mode may have added. Plain actors are removed at once. Side
     * characters, their arrow buttons and the mode-5 arrow leave through half-second animations
     * that remove them at the end.
     */
    private void removeFromMode() {
        singlePlayer.remove();
        challenge.remove();
        pvp.remove();
        epitext.remove();
        btn_back.remove();
        diamondView.remove();
        poster.remove();
        btn_play.remove();
        btn_chars2.remove();

        // Slides the episode panel right by one full stage width before removal. The panel is kept
        // here, as a reopened list builds a new one within the half second.
        final Group oldEpiGroup = epiGroup;
        if (epiGroup != null)
            epiGroup.addAction(Actions.sequence(
                Actions.moveBy(stage.getWidth(), 0, 0.5f, Interpolation.sineIn),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            oldEpiGroup.remove();
                            oldEpiGroup.clear();
                        }
                    })
            ));

        // A side character that is showing rises to the wall's top, is moved behind the wall, and
        // then drops to y -100 before removal. It looks as if it ducks back behind the wall.
        if (side1Image.hasParent()) {
            side1Image.addAction(Actions.sequence(Actions.moveTo(side1Image.getX(), MainBk.getInstance(getGame()).getWall().getHeight(), 0.5f, Interpolation.sineOut), Actions.run(new Runnable() {
                @Override
                public void run() {
                    side1Image.remove();
                    MainBk.getInstance(getGame()).addBehindWall(side1Image);
                }
            }), Actions.moveTo(side1Image.getX(), -100, 0.5f, Interpolation.sineIn), Actions.run(new Runnable() {
                @Override
                public void run() {
                    side1Image.remove();
                }
            })));
            // The arrow buttons drop to minus the character's height and are removed once the
            // half-second move ends.
            s1l.addAction(Actions.sequence(Actions.moveTo(s1l.getX(), -side1Image.getHeight(), 0.5f, Interpolation.sineOut), Actions.run(new Runnable() {
                @Override
                public void run() {
                    s1l.remove();
                }
            })));
            s1r.addAction(Actions.sequence(Actions.moveTo(s1r.getX(), -side1Image.getHeight(), 0.5f, Interpolation.sineOut), Actions.run(new Runnable() {
                @Override
                public void run() {
                    s1r.remove();
                }
            })));
        }

        if (side0Image.hasParent()) {
            side0Image.addAction(Actions.sequence(Actions.moveTo(side0Image.getX(), MainBk.getInstance(getGame()).getWall().getHeight(), 0.5f, Interpolation.sineOut), Actions.run(new Runnable() {
                @Override
                public void run() {
                    side0Image.remove();
                    MainBk.getInstance(getGame()).addBehindWall(side0Image);
                }
            }), Actions.moveTo(side0Image.getX(), -100, 0.5f, Interpolation.sineIn), Actions.run(new Runnable() {
                @Override
                public void run() {
                    side0Image.remove();
                }
            })));

            s0l.addAction(Actions.sequence(Actions.moveTo(s0l.getX(), -side0Image.getHeight(), 0.5f, Interpolation.sineOut), Actions.run(new Runnable() {
                @Override
                public void run() {
                    s0l.remove();
                }
            })));
            s0r.addAction(Actions.sequence(Actions.moveTo(s0r.getX(), -side0Image.getHeight(), 0.5f, Interpolation.sineOut), Actions.run(new Runnable() {
                @Override
                public void run() {
                    s0r.remove();
                }
            })));
        }

        // The arrow shrinks to zero over half a second and is then removed. addToMode for mode 5
        // sets its scale back to 0 before growing it again.
        if (arrow.hasParent()) {

            arrow.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    arrow.remove();
                }
            })));
        }
    }

    /**
     * Adds the actors of the mode just stored. Modes 1 and 2 also build their episode panel here.
     * Modes 3 to 5 raise both side characters from below the wall, and mode 5 then adds the arrow.
     */
    private void addToMode() {
        // The drool and the speech bubble belong to mode 0 only and are cleared on every mode
        // change, so a second visit to mode 0 never stacks a second pair.
        if (drool != null) {
            MainBk.getInstance(getGame()).remove(drool);
        }
        if (speech != null) {
            speech.remove();
            speech = null;
        }

        // Without a character, the home view shows the drool and a speech bubble instead of the
        // mode posters.
        if (mode == 0) {
            if (game.getCharacter() == null) {
                drool = new HomeDrool(getGame());
                drool.setPosition(400, 0);
                MainBk.getInstance(getGame()).addActor(drool);

                speech = new Group();
                speech.setPosition(800, 170);
                Image bk = new Image(localTr("pre-level-voice-balloon"));
                this.speech.addActor(bk);
                this.speech.setSize(bk.getWidth(), bk.getHeight());
                Label voice = new Label(game.getText("homestart"), game.blackStyle);
                voice.setFontScale(0.75f);
                voice.setWrap(true);
                voice.setAlignment(Align.center);
                voice.setWidth(750);
                voice.setPosition(580 - voice.getWidth() / 2, 100);
                speech.addActor(voice);
                MainBk.getInstance(getGame()).addActor(speech);

                // The bubble and its text start fully transparent and fade in over 0.5 seconds
                // after a one-second delay.
                bk.setColor(1, 1, 1, 0);
                bk.addAction(Actions.delay(1f, Actions.fadeIn(0.5f)));
                voice.setColor(1, 1, 1, 0);
                voice.addAction(Actions.delay(1f, Actions.fadeIn(0.5f)));
            } else {
                MainBk.getInstance(getGame()).addBeforeWall(singlePlayer);
                MainBk.getInstance(getGame()).addBeforeWall(pvp);
                MainBk.getInstance(getGame()).addBeforeWall(challenge);
                MainBk.getInstance(getGame()).addBeforeWall(epitext);
            }
            stage.addActor(btn_options);
            stage.addActor(btn_info);
            stage.addActor(btn_play);
            title.popup(0, 1f);

            // Raises the background. Modes 1 and 2 call moveDown, so mode 0 is the only view with
            // the background up.
            MainBk.getInstance(getGame()).moveUp();

            imgChar0.addAction(Actions.delay(0.5f, Actions.moveTo(200, stage.getHeight() / 2 - imgChar0.getHeight() + 400, 0.5f, Interpolation.sine)));
            // Slides the corner buttons to their home slots, 50 or 200 units in from the sides,
            // over half a second.
            btn_shop.addAction(Actions.moveTo(stage.getWidth() - 200, stage.getHeight() - 450, 0.5f, Interpolation.sine));
            btn_options.addAction(Actions.moveTo(50, stage.getHeight() - 450, 0.5f, Interpolation.sine));
            btn_info.addAction(Actions.moveTo(50, stage.getHeight() - 300, 0.5f, Interpolation.sine));
            btn_wheel.addAction(Actions.moveTo(stage.getWidth() - 200, stage.getHeight() - 300, 0.5f, Interpolation.sine));
            btn_share.addAction(Actions.moveTo(stage.getWidth() - 200, stage.getHeight() - 150, 0.5f, Interpolation.sine));
            btn_chars.addAction(Actions.moveTo(50, stage.getHeight() - 150, 0.5f, Interpolation.sine));
        } else if (mode == 1) {
            MainBk.getInstance(getGame()).moveDown();

            imgChar0.addAction(Actions.moveTo(200, -imgChar0.getHeight(), 0.5f, Interpolation.sine));

            title.popDown();

            updateSide();

            // The exit targets are fixed, x 2000 to the right and x -200 to the left, not based on
            // the stage width.
            btn_shop.addAction(Actions.moveTo(2000, stage.getHeight() - 450, 0.5f, Interpolation.sineIn));
            btn_wheel.addAction(Actions.moveTo(2000, stage.getHeight() - 300, 0.5f, Interpolation.sine));
            btn_share.addAction(Actions.moveTo(2000, stage.getHeight() - 150, 0.5f, Interpolation.sine));
            // Closes the invite popup so it does not stay open after btn_share slides away.
            if (popup.isVisible())
                popup.hide();
            btn_chars.addAction(Actions.moveTo(-200, stage.getHeight() - 150, 0.5f, Interpolation.sine));

            btn_options.addAction(Actions.moveTo(-200, stage.getHeight() - 450, 0.5f, Interpolation.sine));
            btn_info.addAction(Actions.moveTo(-200, stage.getHeight() - 300, 0.5f, Interpolation.sine));
        } else if (mode == 2) {
            MainBk.getInstance(getGame()).moveDown();

            imgChar0.addAction(Actions.moveTo(0, -imgChar0.getHeight(), 0.5f, Interpolation.sine));

            title.popDown();

            showPvpEpisodes();

            btn_shop.addAction(Actions.moveTo(2000, stage.getHeight() - 450, 0.5f, Interpolation.sineIn));
            btn_wheel.addAction(Actions.moveTo(2000, stage.getHeight() - 300, 0.5f, Interpolation.sine));
            btn_share.addAction(Actions.moveTo(2000, stage.getHeight() - 150, 0.5f, Interpolation.sine));
            if (popup.isVisible())
                popup.hide();
            btn_chars.addAction(Actions.moveTo(-200, stage.getHeight() - 150, 0.5f, Interpolation.sine));

            btn_options.addAction(Actions.moveTo(-200, stage.getHeight() - 450, 0.5f, Interpolation.sine));
            btn_info.addAction(Actions.moveTo(-200, stage.getHeight() - 300, 0.5f, Interpolation.sine));
        } else if (mode == 3 || mode == 4 || mode == 5) {
            imgChar0.addAction(Actions.moveTo(imgChar0.getX(), -imgChar0.getHeight(), 0.5f, Interpolation.sine));

            stage.addActor(btn_back);

            stage.addActor(btn_chars2);

            // Inserts the choose-side poster just beneath the title in draw order, so the title
            // stays on top if the two overlap.
            stage.getRoot().addActorBefore(title ,poster);

            side1Image.setY(-side1Image.getHeight());
            side1Image.addAction(Actions.sequence(Actions.moveTo(side1Image.getX(), MainBk.getInstance(getGame()).getWall().getHeight(), 0.5f, Interpolation.sineOut), Actions.run(new Runnable() {
                @Override
                public void run() {
                    side1Image.remove();
                    MainBk.getInstance(getGame()).addBeforeWall(side1Image);
                }
            }), Actions.moveTo(side1Image.getX(), 50, 0.5f, Interpolation.sineIn)));
            // The image is placed behind the wall before its first act, so the climb starts
            // hidden. The Actions.run step later moves it in front of the wall.
            MainBk.getInstance(getGame()).addBehindWall(side1Image);


            side0Image.setY(-side0Image.getHeight());
            side0Image.addAction(Actions.sequence(Actions.moveTo(side0Image.getX(), MainBk.getInstance(getGame()).getWall().getHeight(), 0.5f, Interpolation.sineOut), Actions.run(new Runnable() {
                @Override
                public void run() {
                    side0Image.remove();
                    MainBk.getInstance(getGame()).addBeforeWall(side0Image);
                }
            }), Actions.moveTo(side0Image.getX(), 50, 0.5f, Interpolation.sineIn)));
            MainBk.getInstance(getGame()).addBehindWall(side0Image);


            btn_shop.addAction(Actions.moveTo(2000, stage.getHeight() - 450, 0.5f, Interpolation.sineIn));
            btn_wheel.addAction(Actions.moveTo(2000, stage.getHeight() - 300, 0.5f, Interpolation.sine));

            btn_chars.addAction(Actions.moveTo(-200, stage.getHeight() - 150, 0.5f, Interpolation.sine));
            btn_options.addAction(Actions.moveTo(-200, stage.getHeight() - 450, 0.5f, Interpolation.sine));
            btn_info.addAction(Actions.moveTo(-200, stage.getHeight() - 300, 0.5f, Interpolation.sine));

            s1l.setY(-side1Image.getHeight());
            s1l.addAction(Actions.moveTo(side1Image.getX() - 100, 250, 1f, Interpolation.swingOut));
            s1r.setY(-side1Image.getHeight());
            s1r.addAction(Actions.moveTo(side1Image.getX() + side1Image.getWidth() - 100, 250, 1f, Interpolation.swingOut));
            s0l.setY(-side0Image.getHeight());
            s0l.addAction(Actions.moveTo(side0Image.getX() - 100, 250, 1f, Interpolation.swingOut));
            s0r.setY(-side0Image.getHeight());
            s0r.addAction(Actions.moveTo(side0Image.getX() + side0Image.getWidth() - 100, 250, 1f, Interpolation.swingOut));

        }

        // The arrow's angle shows the share of side 1 in the team total, from 0 to 180 degrees,
        // and grows in with a bounce.
        if (mode == 5) {

            // The division is done in float. For example, teamside1 30 of teamtotal 100 gives rot
            // 54, and the rotation set below is 126. A teamtotal of 0 gives NaN or infinity rather
            // than an exception.
            float rot = (float) getGame().teamside1 / getGame().teamtotal * 180f;
            arrow.setScale(0);
            arrow.setRotation(-(rot - 180));
            arrow.addAction(Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut));
            stage.addActor(arrow);
        }
    }

    private LabelContainer epitext;
    private ConfirmationDialog unlockDialog;


    /**
     * Rebuilds the single-player episode panel for game.getSide() and slides it down from above
     * the stage. The old panel is taken down first through removeFromMode. The new one has its own
     * group, table and scroll pane; only epiBack, the back and arrow buttons, and the caption move
     * over from the old panel.
     */
    private void updateSide() {
        removeFromMode();

        title.popDown();

        epiGroup = new Group();
        epiGroup.setSize(stage.getWidth(), stage.getHeight());


        Table table = new Table();

        Group leadingSpacer = new Group();
        leadingSpacer.setWidth(100);
        leadingSpacer.setHeight(600);

        // A 100-wide spacer before the cards and another after them. For example, 4 cards make a
        // row 100 + 4 × 400 + 100 = 1800 wide.
        table.add(leadingSpacer).width(100).height(550).center();

        for (final Episode e : getGame().database.episodes) {
            if (e.side == game.getSide()) {
                // Episodes 1 and 101 are always unlocked, and in debug every episode is. The flag
                // is written on the shared database Episode, so it stays set after the screen is
                // rebuilt.
                if (e.id == 1 || e.id == 101) {
                    e.locked = false;
                }
                if (getGame().isDebug()) {
                    e.locked = false;
                }
                // Each card is a 400 × 600 group in a 400 × 550 table cell. One listener on the
                // group handles clicks on all of its untouchable parts.
                Group group = new Group();

                group.setWidth(400);
                group.setHeight(600);
                Image bk = new Image(game.tr(e.background));

                bk.setSize(350, 477);

                bk.setPosition(25, 40);
                // The background is made untouchable so a click on it reaches the group's
                // listener.
                bk.setTouchable(Touchable.disabled);

                group.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (!e.unavail)
                            openEpisode(e);
                    }
                });


                group.addActor(bk);

                // This local title hides the title field for the rest of the loop body. The field
                // is not changed.
                Label title = new Label(game.getMsg().get("passport"), game.scoreMenuStyle);
                title.setWidth(320);
                title.setFontScale(0.5f);
                title.setAlignment(Align.center);
                title.setWrap(true);
                title.setPosition(50, 410);
                group.addActor(title);

                if (e.image != null && !"".equals(e.image)) {
                    CenteredImage characterImage = new CenteredImage(getGame(), e.image, 190, 300);
                    group.addActor(characterImage);
                    characterImage.setTouchable(Touchable.disabled);
                }
                // The forced unlocks above run before this fill call, and the badge checks below
                // run after it. Each card shows the episode as fill leaves it.
                getGame().getGoogleServices().fill(e);

                if (!e.unavail && !e.locked) {

                    Image stars = new Image(game.tr("star_levels"));
                    stars.setPosition(160, 230);
                    group.addActor(stars);

                    Label scoreLabel = new Label(Long.toString(e.score), getGame().levelStyle);
                    scoreLabel.setFontScale(0.25f);
                    scoreLabel.setPosition(240, 190);
                    group.addActor(scoreLabel);

                    Image plate = new Image(game.tr("info_hamburger"));
                    plate.setPosition(160, 185);
                    plate.setScale(0.25f);
                    group.addActor(plate);

                    // Totals the food over all levels. Level ids are 1-based, running from 1 to
                    // levelCount, and each Level is filled before getFood is read.
                    int food = 0;
                    for (int j = 0; j < e.levelCount; ++j) {
                        Level level = new Level();
                        level.episode = e.id;
                        level.id = j + 1;
                        getGame().getGoogleServices().fill(level);
                        food += level.getFood();
                    }

                    // The denominator is fixed at 25. For example, 5 levels with 3 food each show
                    // "15/25".
                    Label foodLabel = new Label(Long.toString(food) + "/25", getGame().levelStyle);
                    foodLabel.setFontScale(0.25f);
                    foodLabel.setPosition(240, 145);
                    group.addActor(foodLabel);
                }
                // A locked card shows a lock. Clicking the lock opens the unlock dialog unless the
                // episode is also unavailable. An unlocked card shows its done/levelCount count
                // instead.
                if (e.locked) {
                    CenteredImage lock = new CenteredImage(getGame(), "lock", 230, 240);
                    group.addActor(lock);
                    if (!e.unavail)
                        lock.setOnClick(new Runnable() {
                            @Override
                            public void run() {
                                showUnlock(e);
                            }
                        });
                } else {

                    Image icon = new Image(game.tr("btn_char"));
                    icon.setPosition(160, 130);
                    icon.setScale(0.25f);
                    group.addActor(icon);

                    Label doneLabel = new Label(Integer.toString(e.done) + "/" + e.levelCount, getGame().levelStyle);
                    doneLabel.setFontScale(0.25f);
                    doneLabel.setPosition(240, 90);
                    group.addActor(doneLabel);

                }

                // An unavailable episode gets a stamp. Clicking the stamp shows the "available
                // soon" notice, while the group listener ignores clicks for such episodes.
                if (e.unavail) {
                    CenteredImage lock = new CenteredImage(getGame(), "episodes_unavailable_stamps", 210, 250, 280, 204);
                    group.addActor(lock);
                    lock.setOnClick(new Runnable() {
                        @Override
                        public void run() {
                            dialog = new ConfirmationDialog(getGame(), MenuScreen.this, "Info", "", getGame().getMsg().get("availableSoon"));
                            dialog.show();
                        }
                    });
                }

                // The name is split at its last space: the leading words in small type and the
                // last word larger below. For example, "Dark Forest Road" shows "Dark Forest" over
                // "Road".
                Label doneLabel = new Label(preLastWord(e.name), game.captionStyle);
                doneLabel.setWidth(360);
                doneLabel.setFontScale(0.25f);
                doneLabel.setAlignment(Align.center);
                doneLabel.setWrap(true);
                doneLabel.setPosition(40, -70);
                group.addActor(doneLabel);
                Label epname2 = new Label(lastWord(e.name), game.captionStyle);
                epname2.setWidth(360);
                epname2.setFontScale(0.50f);
                epname2.setAlignment(Align.center);
                epname2.setWrap(true);
                epname2.setPosition(40, -120);
                group.addActor(epname2);

                table.add(group).width(400).height(550).center();
            }
        }

        Group trailingSpacer = new Group();

        trailingSpacer.setWidth(100);
        trailingSpacer.setHeight(600);

        table.add(trailingSpacer).width(100).height(550).center();

        table.setPosition(0, 100);
        // The old pane is detached and emptied before it is replaced, so its table does not stay
        // on the outgoing panel.
        if (scrollPane != null) {
            scrollPane.remove();
            scrollPane.clear();
        }
        scrollPane = new ScrollPane(table);
        // Only horizontal scrolling is allowed. btn_left and btn_right step the scroll through
        // setScrollPercentX.
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setWidth(epiBack.getWidth() - 150);
        scrollPane.setHeight(700);
        scrollPane.setY(150);
        scrollPane.setX(300);

        // Laying out now computes the pane's scroll range at once, so the arrow buttons get
        // correct limits before the first draw.
        scrollPane.layout();

        epiBack.setPosition(stage.getWidth() / 2 - epiBack.getWidth() / 2, stage.getHeight() / 2 - epiBack.getHeight() / 2);

        // Starts 10 units above the top edge and slides to (0, 0) in half a second. removeFromMode
        // slides the previous panel out to the right at the same time.
        epiGroup.setY(stage.getHeight() + 10);
        epiGroup.clearActions();
        epiGroup.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.sine));
        epiGroup.addActor(epiBack);
        epiGroup.addActor(scrollPane);
        epiGroup.addActor(ebtn_back);
        selectEpisode.setPosition(stage.getWidth() / 2 - selectEpisode.getPrefWidth() / 2, epiBack.getHeight() - 70);
        epiGroup.addActor(selectEpisode);

        // The arrow buttons are moved from the outgoing panel to this one and recentred 250 units
        // in from each side.
        if (btn_left.hasParent())
            btn_left.remove();
        btn_left.setCenter(250, stage.getHeight() / 2);
        btn_right.setCenter(stage.getWidth() - 250, stage.getHeight() / 2);
        epiGroup.addActor(btn_left);
        if (btn_right.hasParent())
            btn_right.remove();
        epiGroup.addActor(btn_right);

        // Adds the panel in front of the wall, so it covers the wall and anything behind it.
        MainBk.getInstance(getGame()).addBeforeWall(epiGroup);
    }

    /**
     * Gives the text before the last space, or the whole name when there is no space. For example,
     * "A B C" gives "A B".
     */
    private String preLastWord(String name) {
        if (!name.contains(" "))
            return name;
        return name.substring(0, name.lastIndexOf(" "));
    }

    /**
     * Gives the text after the last space. A name with no space gives "", so the larger caption
     * line is empty.
     */
    private String lastWord(String name) {
        if (!name.contains(" "))
            return "";
        return name.substring(name.lastIndexOf(" ") + 1);
    }

    /**
     * The pvp version of updateSide. It lists database.pvpepisodes for the current side, with no
     * lock or availability handling and no leading spacer, and its pane is 600 high at y 250.
     */
    private void showPvpEpisodes() {
        removeFromMode();

        title.popDown();

        epiGroup = new Group();
        epiGroup.setSize(stage.getWidth(), stage.getHeight());


        Table table = new Table();

        for (final Episode e : getGame().database.pvpepisodes) {
            if (e.side == game.getSide()) {
                Group group = new Group();

                group.setWidth(400);
                group.setHeight(600);
                Image bk = new Image(game.tr(e.background));

                bk.setSize(300, 500);
                bk.setPosition(150, 10);
                bk.setTouchable(Touchable.enabled);
                // Here the background itself takes the click, so the whole card area outside it
                // does not respond.
                bk.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        openPvpEpisode(e);
                    }
                });

                group.addActor(bk);

                Label title = new Label(e.name, getGame().menuStyle);
                title.setWidth(400);
                title.setFontScale(0.5f);
                title.setAlignment(Align.center);
                title.setWrap(true);
                title.setPosition(100, 440);
                group.addActor(title);

                if (e.image != null) {
                    CenteredImage characterImage = new CenteredImage(getGame(), e.image, 300, 300);
                    group.addActor(characterImage);
                }

                Label scoreinfo = new Label(game.getMsg().get("points"), getGame().menuStyle);
                scoreinfo.setWidth(400);
                scoreinfo.setFontScale(0.5f);
                scoreinfo.setAlignment(Align.center);
                scoreinfo.setWrap(true);
                scoreinfo.setPosition(100, 140);
                group.addActor(scoreinfo);

                Label scoreLabel = new Label(Long.toString(e.score), getGame().menuStyle);
                scoreLabel.setWidth(400);
                scoreLabel.setFontScale(0.5f);
                scoreLabel.setAlignment(Align.center);
                scoreLabel.setWrap(true);
                scoreLabel.setPosition(100, 100);
                group.addActor(scoreLabel);

                Label doneLabel = new Label(Integer.toString(e.done) + "/" + e.levelCount, getGame().menuStyle);
                doneLabel.setWidth(400);
                doneLabel.setFontScale(0.5f);
                doneLabel.setAlignment(Align.center);
                doneLabel.setWrap(false);
                doneLabel.setPosition(100, 20);
                group.addActor(doneLabel);

                table.add(group).width(400).height(550).center();
            }
        }

        Group trailingSpacer = new Group();

        trailingSpacer.setWidth(100);
        trailingSpacer.setHeight(600);

        table.add(trailingSpacer).width(100).height(550).center();

        // The pane is replaced in the same way as in updateSide, so the episode and pvp lists
        // never share one.
        if (scrollPane != null) {
            scrollPane.remove();
            scrollPane.clear();
        }
        scrollPane = new ScrollPane(table);
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setWidth(epiBack.getWidth() - 150);
        scrollPane.setHeight(600);
        scrollPane.setY(250);
        scrollPane.setX(300);

        scrollPane.layout();

        epiBack.setPosition(stage.getWidth() / 2 - epiBack.getWidth() / 2, stage.getHeight() / 2 - epiBack.getHeight() / 2);

        epiGroup.setY(stage.getHeight() + 10);
        epiGroup.clearActions();
        epiGroup.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.sine));
        epiGroup.addActor(epiBack);
        epiGroup.addActor(scrollPane);
        epiGroup.addActor(ebtn_back);
        selectEpisode.setPosition(stage.getWidth() / 2 - selectEpisode.getWidth() / 2, epiBack.getHeight() - 50);
        epiGroup.addActor(selectEpisode);

        if (btn_left.hasParent())
            btn_left.remove();
        btn_left.setCenter(250, stage.getHeight() / 2);
        btn_right.setCenter(stage.getWidth() - 250, stage.getHeight() / 2);
        epiGroup.addActor(btn_left);
        if (btn_right.hasParent())
            btn_right.remove();
        epiGroup.addActor(btn_right);

        MainBk.getInstance(getGame()).addBeforeWall(epiGroup);
    }


    /**
     * A locked episode, reached when the card itself is clicked, opens the unlock dialog instead
     * of loading.
     */
    private void openEpisode(Episode e) {
        if (!e.locked) {
            game.playClick();
            getGame().loadEpisode(e);
        } else
            showUnlock(e);
    }

    /**
     * Allows at most one visible unlock dialog at a time, and sets it as the key target.
     */
    private void showUnlock(Episode e) {
        // The lookup is by identity. A dialog no longer among the stage actors is forgotten, so a
        // new one can open.
        if (!getStage().getActors().contains(unlockDialog, true)) {
            unlockDialog = null;
        }
        if (unlockDialog != null && unlockDialog.isVisible())
            return;
        unlockDialog = new ConfirmationDialog(getGame(), this, "unlock", "", game.getMsg().get("unlockInfo"));
        dialog = unlockDialog;
        unlockDialog.show();
    }

    private void openPvpEpisode(Episode e) {
        getGame().loadPvpEpisode(e);
    }

    /**
     * The most recently opened dialog. onButtonDown sends keys to it only while it is visible.
     */
    private StageDialog dialog;

    /**
     * Back listeners go first and the first one that returns true consumes the press. The list is
     * copied before iterating, so a listener can remove itself during the call. Any mode other
     * than 0 then returns to mode 0, and mode 0 returns false so the game handles the press.
     */
    @Override
    public boolean onBackPressed() {
        for (BackListener listener : new LinkedList<BackListener>(backListeners)) {
            if (listener.onBackPressed())
                return true;
        }

        if (mode == 1 || mode == 2) {
            switchToMode(0);
            return true;
        } else if (mode > 0) {
            switchToMode(0);
            return true;
        } else
            return false;
    }

    @Override
    public TheWall getGame() {
        return (TheWall) super.getGame();
    }

    /**
     * Cancels the title's pending pop animation before popping it down, so the two animations do
     * not run together.
     */
    public void skipTitle() {
        title.clearActions();
        title.popDown();
    }
}

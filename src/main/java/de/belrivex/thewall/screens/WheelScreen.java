/*
 * Runs the lucky wheel screen: a wheel of up to six prize signs, a help balloon, a buy button and
 * a prize popup. The page field sets which actors onStart builds. -1 means first entry and sets up
 * the shared background, 0 or less shows the balloon and pointing finger, 1 means ready to spin,
 * and 2 means after a prize. A click on the wheel goes to turnWheel. The first click only switches
 * to page 1 and rebuilds. A later click sends a TurnWheelRequest, and its result goes to win,
 * which spins the wheel to the prize's segment. When the spin ends, win hands the prize to the
 * game and calls showPrize. updateInfo compares the next free turn with the current time and
 * switches between a free wheel and a greyed wheel with a buy button.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.AnimatedImage;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.EffectLabel;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.component.ValueFormatter;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.TurnWheelRequest;
import de.belrivex.thewall.component.CoinDisplay;
import de.belrivex.thewall.component.MainBk;
import de.belrivex.thewall.pojo.HomeDrool;
import de.belrivex.thewall.pojo.ShopArticle;

import java.util.ArrayList;
import java.util.List;

public class WheelScreen extends StagedScreen {

    private final CenteredImage btn_back;
    private final Image prizeback;
    private final CoinDisplay coindisplay;
    private Animation<TextureRegion> fingerAnimation;
    private Image finger;
    private Image back, wheel, wheelShadow, pin;

    private Group wheelGroup;

    /**
     * Holds the first six prizes in wheel order; an index here is the 60 degree segment
     * turnForPrice aims at.
     */
    private List<ShopArticle> rewards = new ArrayList<ShopArticle>();

    /**
     * True from a turn request until the spin ends or the request's second callback runs;
     * turnWheel ignores clicks meanwhile.
     */
    private boolean turning;
    private final Image blackOverlay;

    /**
     * The constructor sets it to -1 so the first onStart installs the shared background; turnWheel
     * and the OK button later set 1 and 2.
     */
    protected int page = 0;
    /**
     * Resting angle of the last spin in degrees, 0 to 359, written only by turnForPrice.
     */
    protected float angle;

    public WheelScreen(final TheWall game) {
        super(game);
        btn_back = new CenteredImage(game, "btn_back", 100f, 100f);
        btn_back.setOnClick(new Runnable() {

            @Override
            public void run() {
                game.onBackPressed();
            }
        });
        coindisplay = new CoinDisplay(game);
        drool = new HomeDrool(game);
        drool.setPosition(400f, 0f);

        balloon = new Image(game.tr("Text-balloon"));
        balloon.setPosition(40f, 500f);

        // A childless group sized 150 by 150 acts as an invisible click area that starts a turn.
        btnGroup = new Group();
        btnGroup.setWidth(150);
        btnGroup.setHeight(150);
        btnGroup.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                turnWheel();
            }
        });
        buyButton = new LabelContainer(game.getMsg().get("buy"), game.captionStyle);
        buyButton.setBackground(new TextureRegionDrawable(game.tr("bt_money")));
        buyButton.getLabel().setFontScale(0.75f);
        buyButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                confirmBuy();
            };
        });
        // The button is 100 px wider than its label's preferred width and is centred horizontally
        // at y = 50.
        buyButton.setWidth(buyButton.getLabel().getPrefWidth() + 100f);
        buyButton.setHeight(145f);
        buyButton.setPosition(stage.getWidth() / 2 - buyButton.getWidth() / 2, 50f);

        btnGroup.setColor(new Color(1, 1, 1, 1));
        btnGroup.setPosition(230, 230);

        info = new Label("", game.blackStyle);
        info.setWrap(true);
        info.setWidth(500);
        info.setPosition(80f, 800f);
        info.setFontScale(0.7f);

        btlab = new Label("", game.menuStyle);
        btlab.setWidth(450f);
        btlab.setAlignment(Align.center);
        btlab.setPosition(0f, 65f);

        blackOverlay = new Image(game.black);
        prizeback = new Image(localTr("brightness-spin_02"));

        titleLabel = new EffectLabel(game.getMsg().get("luckywheel"), game.captionStyle);
        titleLabel.setFontScale(0.75f);
        titleLabel.setPosition(stage.getWidth() / 2 - titleLabel.getPrefWidth() / 2,
                stage.getHeight() - 280f);

        page = -1;
    }

    /**
     * Confirming the price dialog goes through the same turnWheel path as a click on the wheel.
     */
    private void confirmBuy() {
        ConfirmationDialog buyDialog = new ConfirmationDialog(game, this, "buy", "",
                game.getMsg().format("buyTurn", getGame().wheel.price));
        buyDialog.setButtonText(game.getMsg().get("buy"));
        buyDialog.setOnClick(new Runnable() {

            @Override
            public void run() {
                turnWheel();
            }
        });
        buyDialog.show();
    }

    private final Label info, btlab;
    private final Image balloon;
    private final Group btnGroup;
    private final LabelContainer buyButton;

    private final Label titleLabel;

    @Override
    public TheWall getGame() {
        return (TheWall) super.getGame();
    }

    private final Image drool;

    @Override
    public void onStart() {
        super.onStart();
        back = new Image(localTr("options_bk"));
        wheel = new Image(localTr("lucky-wheel"));
        wheelShadow = new Image(localTr("lucky-wheel_shadow"));
        pin = new Image(game.tr("lucky-wheel_pin"));
        pin.setTouchable(Touchable.disabled);
        wheelGroup = new Group();
        wheelGroup.setWidth(618);
        wheelGroup.setHeight(618);
        wheelGroup.setX(875f);
        wheelGroup.setY(157f);
        wheelShadow.setPosition(880f, 140f);
        pin.setPosition(860f, 140f);
        wheelGroup.addActor(wheel);
        // The origin at the group's centre makes turnForPrice's rotations spin the wheel about its
        // middle.
        wheelGroup.setOrigin(wheelGroup.getWidth() / 2f, wheelGroup.getHeight() / 2f);
        wheel.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                turnWheel();
            }
        });

        TextureRegion[] trs = new TextureRegion[3];
        for (int i = 0; i < 3; i++) {
            trs[i] = localTr("finger_" + (i + 1));
        }
        // Three finger frames at 0.11 s each, played forwards then back on a loop.
        fingerAnimation = new Animation<TextureRegion>(0.11f, trs);
        fingerAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        finger = new AnimatedImage(fingerAnimation);
        finger.setPosition(1350f, 0f);
        // Only the first entry (page -1) resets and darkens the shared background.
        if (page < 0) {
            MainBk.getInstance(getGame()).clearGroups();
            getGame().addMenuTheme(MainBk.getInstance(getGame()));
            MainBk.getInstance(getGame()).darken();
        }
        back.setPosition(stage.getWidth() / 2 - back.getWidth() / 2, 100f);
        // Clearing first means repeated onStart calls do not stack actors.
        stage.clear();
        stage.addActor(MainBk.getInstance(getGame()));
        coindisplay.setPosition(stage.getWidth() - coindisplay.getWidth() - 100f,
                stage.getHeight() - 100f);
        stage.addActor(coindisplay);
        stage.addActor(back);
        stage.addActor(btn_back);
        stage.addActor(titleLabel);
        // wheelGroup and rewards are emptied before refilling, so signs are not duplicated on a
        // rebuild.
        wheelGroup.clearChildren();
        wheelGroup.addActor(wheel);
        rewards.clear();
        int i = 0;
        for (final ShopArticle sa : getGame().wheel.prizes) {
            // Only the first six prizes are placed, one per 60 degree segment.
            if (i < 6) {
                rewards.add(sa);
                Image sign = new Image(game.tr(sa.getTex(getGame())));
                sign.setWidth(128);
                sign.setHeight(128);
                sign.setOrigin(64, 64);
                sign.setScale(0.5f);
                // Each sign's centre sits 150 px from (320, 320) at angle i * 60 + 90, and the
                // sign is rotated to match. For i = 0 the angle is 90, pos is (0, 150), and the
                // 128 px sign lands at x = 256, y = 406. Its 0.5 scale about (64, 64) draws it at
                // 64 px around that centre.
                float signAngle = i * 60 + 90;
                sign.setRotation(signAngle);
                Vector2 pos = new Vector2(150, 0);
                pos.rotate(signAngle);
                sign.setX(320 + pos.x - sign.getWidth() / 2);
                sign.setY(320 + pos.y - sign.getHeight() / 2);
                sign.setTouchable(Touchable.enabled);
                sign.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                    }
                });
                wheelGroup.addActor(sign);
                i++;
            }
        }
        stage.addActor(wheelShadow);
        stage.addActor(wheelGroup);
        // From page 2 on, the pin is not added here; updateInfo decides it instead.
        if (page < 2) {
            stage.addActor(pin);
        }
        stage.addActor(drool);
        stage.addActor(btnGroup);
        // Page 0 or below shows the balloon, help text and finger; page 2 shows the balloon and
        // text without the finger; page 1 shows neither.
        if (page < 1) {
            stage.addActor(balloon);
            stage.addActor(info);
            stage.addActor(finger);
        } else if (page > 1) {
            stage.addActor(balloon);
            stage.addActor(info);
        }
        updateInfo();
        Gdx.input.setInputProcessor(getMultiplexer());
        stage.addAction(Actions.delay(2f, Actions.run(new Runnable() {

            @Override
            public void run() {
                Gdx.input.setInputProcessor(getMultiplexer());
            }
        })));
    }

    /**
     * Starts the spin that ends on the prize matching type and id and returns its total length.
     * pos is the index of the last match in rewards, or 0 when none match. The target is 2 to 6
     * full turns plus an angle strictly inside segment pos. For example, pos = 2, three turns and
     * an offset of 150 give 1230, and the wheel comes to rest at -150 degrees with angle = 150.
     * The extra second in the return value covers the 1 s pre-spin.
     */
    public float turnForPrice(int type, int id) {
        float time = MathUtils.random(2f, 6f);
        int pos = 0;
        for (int i = 0; i < rewards.size(); i++) {
            if (rewards.get(i).id == id && rewards.get(i).type == type) {
                pos = i;
            }
        }
        getGame().sendLuckyBuy();
        // several full turns plus an angle inside the 60 degree segment of the prize
        int targetAngle = 360 * MathUtils.random(2, 6) + MathUtils.random(pos * 60 + 1, pos * 60 + 59);
        if (TheWall.doDebug)
            Gdx.app.log("THEWALL", "turn to angle " + (targetAngle % 360));
        float preSpinAngle = (float) (Math.random() * 90.0) + 65f;
        // A forward pre-spin of 65 to 155 degrees runs before the backward turn to -targetAngle.
        // The final rotateTo(-targetAngle % 360) snaps to the same visual angle, which keeps the
        // stored rotation within one turn.
        wheelGroup.addAction(Actions.sequence(Actions.rotateBy(preSpinAngle, 1f, Interpolation.sine),
                Actions.rotateTo(-targetAngle, time, Interpolation.sineOut), Actions.rotateTo(-targetAngle % 360)));
        angle = targetAngle % 360;
        return time + 1f;
    }

    /**
     * A click while the page is not 1 only switches to page 1 and rebuilds, hiding the balloon and
     * finger, without a spin. On page 1 the request is sent. Its first callback spins to the
     * returned prize, and its second one clears turning so another turn can be tried.
     */
    public void turnWheel() {
        if (turning)
            return;
        getGame().sendLuckyFree();
        buyButton.remove();
        if (page < 1) {
            page = 1;
            onStart();
            return;
        } else if (page > 1) {
            page = 1;
            onStart();
            return;
        }
        turning = true;
        final TurnWheelRequest turnRequest = new TurnWheelRequest(getGame());
        turnRequest.send(new Runnable() {

            @Override
            public void run() {
                win(turnRequest.result.prize);
            }
        }, new Runnable() {

            @Override
            public void run() {
                turning = false;
            }
        });

    }

    /**
     * The remaining wait is nextWheel - now + serverTime in ms. While it is above zero, the text
     * shows it with a floor of 2000 ms: nextWheel 10000, serverTime 500 and now 9000 leave 1500,
     * shown as 2000. On page 1 the wheel stays active. On any other page the wheel is reset to 0
     * degrees and greyed, the pin is removed and the buy button is shown. With no wait left, the
     * free text and the active wheel come back.
     */
    private void updateInfo() {
        buyButton.remove();
        if (getGame().nextWheel - System.currentTimeMillis() + getGame().serverTime > 0) {
            info.setText(game.getMsg().format(
                    "waitWheel",
                    ValueFormatter.formatTimestamp(Math.max(2000, getGame().nextWheel
                            - System.currentTimeMillis() + getGame().serverTime)),
                    getGame().wheel.price));
            if (page == 1) {
                wheel.setDrawable(new TextureRegionDrawable(game.tr("lucky-wheel")));
                stage.addActor(pin);
            } else {
                wheelGroup.setRotation(0);
                wheel.setDrawable(new TextureRegionDrawable(game.tr("wheel_disabled")));
                pin.remove();
                stage.addActor(buyButton);
            }
        } else {
            info.setText(game.getMsg().get("freeWheel"));
            wheel.setDrawable(new TextureRegionDrawable(game.tr("lucky-wheel")));
            stage.addActor(pin);
        }
    }

    /**
     * turning stays true until the delayed action runs, so no new turn can start while the wheel
     * is still spinning. The prize is handed to the game only then.
     */
    public void win(final ShopArticle article) {
        float turnTime = turnForPrice(article.type, article.id);
        getStage().addAction(Actions.sequence(Actions.delay(turnTime), Actions.run(new Runnable() {

            @Override
            public void run() {
                updateInfo();
                getGame().add(article);
                showPrize(article);
                turning = false;
            }
        })));

    }

    /**
     * The overlay fades to 0.7 alpha over 1 s. The glow image scales from 0 to full size while
     * turning 90 degrees and then keeps rotating 90 degrees per second. The prize image and the
     * labels pop in over it.
     */
    private void showPrize(final ShopArticle article) {
        blackOverlay.setWidth(getStage().getWidth());
        blackOverlay.setHeight(getStage().getHeight());
        blackOverlay.setColor(1, 1, 1, 0);
        stage.addActor(blackOverlay);
        blackOverlay.addAction(Actions.alpha(0.7f, 1.0f));
        prizeback.setOrigin(prizeback.getWidth() / 2, prizeback.getHeight() / 2);
        // The image is reused, so the last prize's endless spin goes first.
        prizeback.clearActions();
        prizeback.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(1f, 1f, 1f), Actions.rotateBy(90, 1f)),
                Actions.forever(Actions.rotateBy(90, 1f))));
        prizeback.setPosition(stage.getWidth() / 2 - prizeback.getWidth() / 2,
                stage.getHeight() / 2 - prizeback.getHeight() / 2);
        prizeback.setScale(0f);
        stage.addActor(prizeback);
        final CenteredImage prize = new CenteredImage(getGame(), article.getTex(getGame()),
                stage.getWidth() / 2, stage.getHeight() / 2);
        prize.popup(0.5f, 2f);
        stage.addActor(prize);
        final LabelContainer congratsLabel = new LabelContainer(game.getMsg().get("congratz"),
                getGame().levelStyle);
        congratsLabel.setOrigin(congratsLabel.getWidth() / 2, congratsLabel.getHeight() / 2);
        congratsLabel.setPosition(stage.getWidth() / 2 - congratsLabel.getWidth() / 2, stage.getHeight() - 300);
        congratsLabel.setScale(0);
        congratsLabel.addAction(Actions.scaleTo(1f, 1f, 1f));
        stage.addActor(congratsLabel);

        final LabelContainer amountLabel = new LabelContainer(Integer.toString(article.amount) + "*",
                getGame().levelStyle);
        amountLabel.setOrigin(amountLabel.getWidth() / 2, amountLabel.getHeight() / 2);
        // The amount label is placed 200 px further left than the congrats label's left edge would
        // be, at mid-height, and it grows in after a 1 s delay.
        amountLabel.setPosition(stage.getWidth() / 2 - congratsLabel.getWidth() / 2 - 200, stage.getHeight() / 2);
        amountLabel.setScale(0);
        amountLabel.addAction(Actions.delay(1f, Actions.scaleTo(1f, 1f, 1f)));
        // The amount label is shown only for amounts above 1. amountLabel.remove() further down is
        // harmless when it was never added.
        if (article.amount > 1)
            stage.addActor(amountLabel);

        final CenteredImage okButton = new CenteredImage(getGame(), "btn_ok", stage.getWidth() / 2, 100);
        okButton.setOnClick(new Runnable() {

            @Override
            public void run() {
                congratsLabel.remove();
                okButton.remove();
                prize.remove();
                amountLabel.remove();
                prizeback.remove();
                blackOverlay.remove();
                // page 2 keeps the balloon and text but drops the finger. When a wait remains,
                // updateInfo greys the wheel and offers the buy button.
                page = 2;
                onStart();
            }
        });
        stage.addActor(okButton);
    }
}

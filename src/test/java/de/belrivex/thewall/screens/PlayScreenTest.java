package de.belrivex.thewall.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.galderio.catapultbase.component.CataRotateByAction;
import com.galderio.catapultbase.component.GameInputListener;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.pojo.Catapult;
import com.galderio.catapultbase.pojo.Floor;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.pojo.Spaceship;
import com.galderio.catapultbase.screens.SlideshowScreen;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.jumpthewall.AndroidLauncher;
import de.belrivex.run.GameRun;
import de.belrivex.server.GameServer;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.component.LooseDialog;
import de.belrivex.thewall.component.NewShopDialog;
import de.belrivex.thewall.component.PauseDialog;
import de.belrivex.thewall.component.WantMoreDialog;
import de.belrivex.thewall.component.WinDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * Episode 1's bundled levels played as a user plays them: from the first start (gift, story,
 * character) through the menu, the episode and level select, info and loading, to the catapult
 * aimed by a touch drag, and on through the dialogs' buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PlayScreenTest {
    private final GameServer server = new GameServer();
    private GameRun<AndroidLauncher> run;
    private TheWall game;
    private PlayScreen play;

    @Before
    public void firstStartToTheMenuWithACharacter() throws Exception {
        System.setProperty("thewall.server", server.start());
        run = new GameRun<>(AndroidLauncher.class);
        game = (TheWall) run.activity.getApplicationListener();
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof MenuScreen, GameRun.START_FRAMES));
        // The start-up gift follows the registration.
        until(() -> GameRun.find(stage().getRoot(), "gift_tap_01") != null);
        run.frames(60);
        run.openGift(stage().getRoot());
        run.frames(200);
        assertTrue(run.tapText(stage(), game.getMsg().get("collect")));
        until(() -> game.getScreen() instanceof SlideshowScreen);
        tap("btn_close");
        to(MenuScreen.class);
        tap("btn_play_");
        to(CharacterScreen.class);
        tap("team_mexico_box");
        tap("btn_ok");
        to(MenuScreen.class);
        // The first confirmed character brings the catapult gift.
        assertTrue(run.tapText(stage(), game.getMsg().get("collect")));
        run.frames(40);
        // Frames outrun the server: the player's coins are in before a test counts on them.
        until(() -> game.getInventory().coins == GameServer.START_COINS);
    }

    @After
    public void stop() {
        run.pauseStopDestroy();
        server.stop();
        System.clearProperty("thewall.server");
    }

    private Stage stage() {
        return ((StagedScreen) game.getScreen()).getStage();
    }

    /** Frames are drawn as fast as they can, so server answers may take many. */
    private void until(BooleanSupplier condition) {
        assertTrue(run.frameUntil(condition, 20000));
    }

    /** Waits for the screen, then for its buttons to pop in. */
    private void to(Class<?> screen) {
        until(() -> screen.isInstance(game.getScreen()));
        run.frames(120);
    }

    private void tap(String name) {
        assertTrue(name, run.tapText(stage(), name));
    }

    private <T extends StageDialog> T dialog(Class<T> type) {
        for (Actor a : stage().getActors())
            if (type.isInstance(a) && ((StageDialog) a).visible)
                return type.cast(a);
        return null;
    }

    private Array<Actor> openLevels() {
        Array<Actor> open = new Array<>();
        for (Actor a : stage().getActors())
            if (a instanceof Group && a.getListeners().size > 0 && ((Group) a).getChildren().size > 0)
                open.add(a);
        return open;
    }

    /** Menu, episode 1, its last open level, (info), loading and forward, to the catapult. */
    private void playLastOpenLevel() {
        tap("btn_play_");
        run.frames(60);
        run.tapActor(GameRun.find(stage().getRoot(), "btn_char").getParent());
        to(SelectScreen.class);
        run.tapActor(openLevels().peek());
        until(() -> game.getScreen() instanceof InfoScreen || game.getScreen() instanceof LoadingScreen);
        if (game.getScreen() instanceof InfoScreen) {
            run.frames(60);
            tap("btn_forward_2");
            to(LoadingScreen.class);
        }
        run.frames(150);
        tap("btn_forward_2");
        to(PlayScreen.class);
        play = (PlayScreen) game.getScreen();
    }

    /** Touches the loaded shot, pulls back down-left by pull screen pixels on each axis and lets go. */
    private void pull(float pull) {
        Vector3 at = play.getCamera().project(new Vector3(play.loaded.x, play.loaded.y, 0));
        float x = at.x, y = Gdx.graphics.getHeight() - at.y;
        run.touch(MotionEvent.ACTION_DOWN, x, y);
        run.touch(MotionEvent.ACTION_MOVE, x - pull / 2, y + pull / 2);
        run.touch(MotionEvent.ACTION_MOVE, x - pull, y + pull);
        run.touch(MotionEvent.ACTION_UP, x - pull, y + pull);
    }

    /** Holds the named button until the condition holds. */
    private void holdUntil(String button, BooleanSupplier condition) {
        Actor a = GameRun.find(stage().getRoot(), button);
        Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        stage().stageToScreenCoordinates(p);
        run.touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        until(condition);
        run.touch(MotionEvent.ACTION_UP, p.x, p.y);
    }

    /** Level 1: a pull of 110 px lands past the guard near the goal; running right reaches it. */
    private void winLevel1() {
        playLastOpenLevel();
        pull(110);
        run.frames(250);
        holdUntil("btn_right", () -> play.currentScore > 0);
        until(() -> dialog(WinDialog.class) != null);
    }

    /** Level 1 saved as won, then level 2 with its three tomatoes loaded from the picker. */
    private void tomatoesOnLevel2() {
        Level won = game.load(1, 1);
        won.setScore(1000);
        game.getGoogleServices().saveLevel(won);
        playLastOpenLevel();
        tap("Droolian_flying_01");
        run.frames(90);
        tap("pj_tomato");
        run.frames(90);
        assertEquals(2, play.loaded.projectile.id);
    }

    @Test
    public void play() {
        playLastOpenLevel();
        float time = play.timeLeft;
        pull(90);
        // The camera follows the shot over the wall; a drag elsewhere pans it back.
        until(() -> play.getCamera().position.x > 1200);
        run.frames(120);
        float x = play.getCamera().position.x;
        run.touch(MotionEvent.ACTION_DOWN, 600, 300);
        run.touch(MotionEvent.ACTION_MOVE, 800, 300);
        run.touch(MotionEvent.ACTION_MOVE, 1000, 300);
        run.touch(MotionEvent.ACTION_UP, 1000, 300);
        assertTrue(play.getCamera().position.x < x);
        assertTrue(play.timeLeft < time);

        // Back pauses; return resumes, shop opens the shop, menu leaves.
        run.back();
        run.frames(60);
        assertNotNull(dialog(PauseDialog.class));
        time = play.timeLeft;
        run.frames(60);
        assertEquals(time, play.timeLeft, 0);
        assertTrue(run.tapText(stage(), game.getMsg().get("return")));
        run.frames(60);
        assertTrue(play.timeLeft < time);
        run.back();
        run.frames(60);
        assertTrue(run.tapText(stage(), game.getMsg().get("shop")));
        until(() -> dialog(NewShopDialog.class) != null);
        run.back();
        run.frames(60);
        run.back();
        run.frames(60);
        assertTrue(run.tapText(stage(), game.getMsg().get("backToMenu")));
        to(MenuScreen.class);
    }

    @Test
    public void catapultsTurnAndAimFromWhereTheyStandAndPlayKeepsItsFingersShadowsAndColours() {
        playLastOpenLevel();
        // The catapult turns by the whole amount over the action's frames.
        Catapult catapult = play.weapon1;
        catapult.addAction(new CataRotateByAction(catapult, 90, 1));
        for (int i = 0; i < 10; i++)
            catapult.act(.1f);
        assertEquals(90, catapult.getRotation(), .01f);
        // A spaceship launches from 200 above its own spot.
        Spaceship ship = new Spaceship(game);
        ship.setPosition(1000, 100);
        Vector2 at = new Vector2();
        ship.calculateProjectilePosition(at);
        assertEquals(1000, at.x, .01f);
        assertEquals(300, at.y, .01f);

        // A touch a second finger starts on the shot ends when that finger lifts.
        GameInputListener fingers = (GameInputListener) ((InputMultiplexer) play.getMultiplexer()).getProcessors().get(1);
        Vector3 shot = play.getCamera().project(new Vector3(play.loaded.x, play.loaded.y, 0));
        int x = Math.round(shot.x);
        int y = Math.round(Gdx.graphics.getHeight() - shot.y);
        assertTrue(fingers.touchDown(x, y, 1, 0));
        fingers.touchUp(x, y, 1, 0);
        assertFalse(fingers.touchDown(Gdx.graphics.getWidth() - 1, 0, 0, 0));

        play.shadowEngine.setShadowAngle(45);
        assertEquals(45, play.shadowEngine.getShadowAngle(), .01f);

        // A body drawn half faded leaves the batch's colour as it was.
        SpriteBatch batch = (SpriteBatch) stage().getBatch();
        Floor floor = game.getLevel().floor.get(0);
        floor.faderTime = .5f;
        batch.begin();
        floor.draw(batch, play, 0);
        assertEquals(1, batch.getColor().a, 0);
        batch.end();
    }

    @Test
    public void win() {
        winLevel1();
        assertEquals(1000, play.currentScore);
        int coins = GameServer.START_COINS + 2 + 2 * play.chipsDisplay.getValue();
        until(() -> game.getInventory().coins == coins);
        tap("btn_forward_2");
        to(SelectScreen.class);
        assertEquals(1000, game.getGoogleServices().fill(game.load(1, 1)).getScore());
        assertEquals(2, openLevels().size);
    }

    @Test
    public void lose() {
        playLastOpenLevel();
        for (int loss = 1; loss <= 4; loss++) {
            // Four droolians dropped short of the wall are lost; no more are sold.
            for (int i = 0; i < 4; i++) {
                until(() -> play.loaded != null);
                pull(25);
            }
            until(() -> dialog(LooseDialog.class) != null);
            assertNull(dialog(WantMoreDialog.class));
            run.frames(60);
            boolean offer = GameRun.find(stage().getRoot(), "bt_video") != null || GameRun.find(stage().getRoot(), "btn_gplay") != null;
            assertEquals(loss == 4, offer);
            if (loss < 4) {
                tap("btn_retry");
                to(LoadingScreen.class);
                run.frames(150);
                tap("btn_forward_2");
                to(PlayScreen.class);
            }
        }
        tap("btn_items");
        to(SelectScreen.class);
    }

    @Test
    public void wantMore() {
        until(() -> game.shopData != null);
        tomatoesOnLevel2();
        for (int i = 0; i < 3; i++) {
            until(() -> play.loaded != null && play.loaded.projectile.id == 2);
            pull(60);
        }
        until(() -> dialog(WantMoreDialog.class) != null);
        run.frames(60);
        // Five more for 60 coins: the price button, then the confirmation.
        assertTrue(run.tapText(stage(), "60   "));
        run.frames(90);
        assertTrue(run.tapText(stage(), game.getMsg().get("buy")));
        until(() -> game.getInventory().coins == GameServer.START_COINS - 60);
        run.frames(60);
        assertTrue(run.tapText(stage(), game.getText("ok")));
        until(() -> dialog(StageDialog.class) == null);
        run.frames(60);
        // The picker offers tomatoes again.
        tap("Droolian_flying_01");
        run.frames(90);
        tap("pj_tomato");
        assertEquals(2, play.loaded.projectile.id);
    }

    @Test
    public void aTomatoNearTheGuardMakesItDizzySoADroolianRunsPast() {
        tomatoesOnLevel2();
        pull(92);
        until(() -> "dizzy".equals(game.getLevel().obstacles.get(0).action) && play.loaded != null);
        // Back to droolians through the picker.
        tap("pj_tomato");
        run.frames(90);
        tap("Droolian_flying_01");
        run.frames(90);
        pull(85);
        run.frames(200);
        holdUntil("btn_right", () -> play.currentScore > 0);
    }

    @Test
    public void aMegaJumpCarriesAStandingDroolianOverTheGuard() {
        game.getInventory().addItem(3, 1);
        playLastOpenLevel();
        pull(80);
        run.frames(250);
        tap("ic_shop_mega-jump");
        assertEquals(0, game.getInventory().getAmount(2, 3));
        holdUntil("btn_right", () -> play.currentScore > 0);
    }

    @Test
    public void timeRunningOutLoses() {
        playLastOpenLevel();
        assertTrue(run.frameUntil(() -> dialog(LooseDialog.class) != null, 100 * 60 + 60));
        // The dialog tells of the time (a tap on its text does nothing).
        assertTrue(run.tapText(stage(), game.getMsg().get("looseTextTime")));
    }

    @Test
    public void wonCoinsAreKeptUncommittedWhileTheServerIsDown() {
        server.stop();
        winLevel1();
        until(() -> game.getGoogleServices().getUncommittedCoins() == 2 + 2 * play.chipsDisplay.getValue());
    }
}

package de.belrivex.thewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.pojo.InventoryCharacter;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.screens.SlideshowScreen;
import com.galderio.catapultbase.screens.StagedScreen;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;

import de.belrivex.jumpthewall.AndroidLauncher;
import de.belrivex.run.GameRun;
import de.belrivex.server.GameServer;
import de.belrivex.thewall.component.GiftDialog;
import de.belrivex.thewall.screens.CharacterScreen;
import de.belrivex.thewall.screens.MenuScreen;
import de.belrivex.thewall.screens.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts of the app on the running program: the first one with registration, later ones (a second
 * activity start in the same test, preferences and files kept), a gift link, Play Games sign-in
 * and what is kept between starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartTest {
    private static final int START = GameServer.START_COINS;
    private final GameServer server = new GameServer();
    private GameRun<AndroidLauncher> run;
    private TheWall game;

    @Before
    public void serve() throws Exception {
        System.setProperty("thewall.server", server.start());
    }

    @After
    public void stop() {
        if (run != null) run.pauseStopDestroy();
        // Play services keeps a sign-in in memory, past the stop; the next test starts signed out.
        zzp.zzd(RuntimeEnvironment.getApplication()).clear();
        server.stop();
        System.clearProperty("thewall.server");
    }

    private void launch(Intent intent) {
        run = new GameRun<>(AndroidLauncher.class, intent);
        game = (TheWall) run.activity.getApplicationListener();
    }

    private void start(Intent intent) {
        launch(intent);
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof MenuScreen, GameRun.START_FRAMES));
    }

    private void end() {
        run.pauseStopDestroy();
        run = null;
    }

    /** The first start until registered, then the activity ends. */
    private void firstStart() {
        start(null);
        assertTrue(run.frameUntil(() -> run.activity.isRegistered(), GameRun.START_FRAMES));
        end();
    }

    /** The app opened through a dynamic link whose deep link carries ?gift=coins. */
    private static Intent giftLink(int coins) {
        String deepLink = "https://www.game-backend.example/thewall/invite?gift=" + coins;
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/?link=" + Uri.encode(deepLink)));
    }

    /** An actor of the class, a label with the text or an image showing data/what.png. */
    private static boolean is(Actor a, Object what) {
        if (what instanceof Class) return ((Class<?>) what).isInstance(a);
        if (a instanceof Label) return what.equals(((Label) a).getText().toString());
        Drawable d = a instanceof Image ? ((Image) a).getDrawable() : null;
        return d instanceof TextureRegionDrawable && ((TextureRegionDrawable) d).getRegion().getTexture().toString().equals("data/" + what + ".png");
    }

    private static void collect(Group group, Object what, List<Actor> found) {
        for (Actor a : group.getChildren()) {
            if (a.isVisible() && is(a, what)) found.add(a);
            if (a.isVisible() && a instanceof Group) collect((Group) a, what, found);
        }
    }

    private List<Actor> all(Object what) {
        List<Actor> found = new ArrayList<>();
        collect(((StagedScreen) game.getScreen()).getStage().getRoot(), what, found);
        return found;
    }

    private boolean shows(Object what) {
        return !all(what).isEmpty();
    }

    private void tap(Object what) {
        assertTrue(String.valueOf(what), shows(what));
        run.tapActor(all(what).get(0));
    }

    /** The player closes the Android dialogs shown over the game. */
    private static void closeDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.cancel();
    }

    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag(TheWall.TAG).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void splashShowsWhileTheAssetsLoadThenTheMenu() {
        launch(null);
        run.frame();
        assertTrue(game.getScreen() instanceof SplashScreen);
        assertFalse(game.getManager().isFinished());
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof MenuScreen, GameRun.START_FRAMES));
        // initialize() ran to its end: all assets in, the last texture built, the platform told
        assertTrue(game.getManager().isFinished());
        assertNotNull(game.btnback);
        assertTrue(shows(game.getMsg().get("homestart")));
        assertTrue(shows("btn_play_"));
    }

    @Test
    public void firstStartRegistersGivesTheGiftThenTellsTheStory() {
        start(null);
        assertTrue(run.frameUntil(() -> shows(GiftDialog.class), GameRun.START_FRAMES));
        run.frames(60); // the dialog slides in
        assertFalse(run.activity.getPrefValue("pass", "").isEmpty());
        assertFalse(run.activity.getPrefValue("username", "").isEmpty());
        assertTrue(run.frameUntil(() -> game.getInventory().coins == START, GameRun.START_FRAMES));
        assertEquals(1, game.teamtotal);
        // Each tap shows the gift's next stage, and the third opens it.
        tap("gift_tap_01");
        run.frames(60);
        assertFalse(shows(game.getMsg().get("congratz")));
        tap("gift_tap_02");
        tap("gift_tap_03");
        assertTrue(run.frameUntil(() -> shows(game.getMsg().get("collect")), 600));
        tap(game.getMsg().get("collect"));
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof SlideshowScreen, 300));
        assertTrue(run.frameUntil(() -> shows(game.getMsg().get("story1")), 300));
        assertTrue(run.frameUntil(() -> shows(game.getMsg().get("story2")), 600));
    }

    @Test
    public void laterStartFetchesThePlayerAndSendsUncommittedCoins() {
        // Installed from a gift link: before registration the server cannot credit the coins, so
        // they are kept uncommitted.
        start(giftLink(100));
        assertTrue(run.frameUntil(() -> run.activity.isRegistered() && run.activity.getUncommittedCoins() == 100, GameRun.START_FRAMES));
        end();
        start(null);
        assertTrue(run.frameUntil(() -> run.activity.getUncommittedCoins() == 0, GameRun.START_FRAMES));
        assertTrue(run.frameUntil(() -> game.getInventory().coins == START + 100, GameRun.START_FRAMES));
        assertEquals(1, game.teamtotal);
        assertFalse(shows(GiftDialog.class));
        // one greeting: the menu background is the new game's, not the first start's
        assertEquals(1, all(game.getMsg().get("homestart")).size());
    }

    @Test
    public void giftLinkBringsCoinsAndCongratulates() {
        firstStart();
        start(giftLink(100));
        assertTrue(run.frameUntil(() -> shows(game.getMsg().format("receiveCoins", 100)), GameRun.START_FRAMES));
        assertEquals(START + 100, game.getInventory().coins);
        run.frames(60); // the dialog slides in
        tap(game.getMsg().get("ok"));
        assertTrue(run.frameUntil(() -> !shows(ConfirmationDialog.class), 120));
    }

    @Test
    public void playGamesUnavailableFailsOverAndTheGameGoesOn() {
        firstStart();
        ShadowLog.clear();
        start(null);
        // Silent sign-in on resume: Play services shows its dialogs for the missing service; the
        // player closes them and the sign-in fails over to disconnected.
        assertTrue(logged("signInSilently()"));
        closeDialogs();
        assertTrue(run.frameUntil(() -> logged("onDisconnected()"), GameRun.START_FRAMES));
        assertFalse(run.activity.isSignedIn());
        // A Google invitation needs the sign-in: Play services' dialog again, no sign-in screen.
        Dialog before = ShadowDialog.getLatestDialog();
        tap("btn_share");
        run.frames(90);
        tap("btn_gplay");
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(run.activity).getNextStartedActivity());
        closeDialogs();
        tap("btn_play_");
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof CharacterScreen, 300));
    }

    @Test
    public void aSignInThatPlayServicesKeepsOutlastsTheStop() {
        start(null);
        // What Play services' sign-in screen keeps after a successful sign-in.
        zzp.zzd(run.activity).zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, GoogleSignInAccount.createDefault());
        end();
        assertNotNull(GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void progressIsKeptWithoutTheServer() {
        start(null);
        assertTrue(run.frameUntil(() -> game.getInventory().coins == START, GameRun.START_FRAMES));
        String id = run.activity.getId();
        // what the screens store: a side, a character, a won level
        InventoryCharacter chosen = game.getInventory().sideChars.get(0);
        game.setSide(1);
        game.setCharacter(chosen);
        game.saveInventory();
        game.selectEpisode(1);
        Level won = game.load(1, 1);
        won.setScore(700);
        won.setStars(2);
        game.setLevel(won);
        game.winLevel();
        end();
        server.stop();
        start(null);
        assertEquals(id, run.activity.getId());
        assertTrue(run.activity.isRegistered());
        assertEquals(1, game.getSide());
        assertEquals(chosen.bodyShape, game.getCharacter().bodyShape);
        assertTrue(shows(game.database.getCharacter(chosen.bodyShape).button));
        game.selectEpisode(1);
        assertEquals(700, game.getEpisode().score);
        assertEquals(1, game.getEpisode().done);
        assertEquals(2, game.getCurrentLevels().get(0).getStars());
    }

    @Test
    public void firstStartWithoutTheServerRegistersOnTheNextStart() throws Exception {
        server.stop();
        start(null);
        run.frames(300);
        assertFalse(run.activity.isRegistered());
        assertFalse(shows(GiftDialog.class));
        end();
        System.setProperty("thewall.server", server.start());
        start(null);
        assertTrue(run.frameUntil(() -> shows(GiftDialog.class), GameRun.START_FRAMES));
        assertTrue(run.activity.isRegistered());
    }
}

/*
 * Drives the whole Android game under Robolectric frame by frame through GameRun against a local
 * GameServer started per test. The tests tap stage actors by label or image name, press keys and
 * hand back activity results as the platform would. Waits count frames, not time, since frames run
 * as fast as they can. startToMenu leaves every test on the menu with a character chosen and the
 * start coins in. stop resets the static debug flag and the remembered sign-in, so tests stay
 * independent. win plays a one-throw level to its win dialog for the sharing tests.
 */
package de.belrivex.thewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;
import com.galderio.catapultbase.communication.multiplayer.MultiplayerManager;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessageCatapultFire;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.pojo.InventoryCharacter;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.screens.SlideshowScreen;
import com.galderio.catapultbase.screens.StagedScreen;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;

import de.belrivex.jumpthewall.AndroidLauncher;
import de.belrivex.net.ServerComm;
import de.belrivex.run.GameRun;
import de.belrivex.server.GameServer;
import de.belrivex.thewall.component.NewShopDialog;
import de.belrivex.thewall.component.PauseDialog;
import de.belrivex.thewall.component.WinDialog;
import de.belrivex.thewall.screens.ChallengeScreen;
import de.belrivex.thewall.screens.CharacterScreen;
import de.belrivex.thewall.screens.InfoScreen;
import de.belrivex.thewall.screens.LoadingScreen;
import de.belrivex.thewall.screens.MenuScreen;
import de.belrivex.thewall.screens.OptionsScreen;
import de.belrivex.thewall.screens.PlayScreen;
import de.belrivex.thewall.screens.PvpScreen;
import de.belrivex.thewall.screens.PvpSelectScreen;
import de.belrivex.thewall.screens.SelectScreen;
import de.belrivex.thewall.screens.WheelScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing, player versus player and the back key on the running program. Each test starts as a
 * first start: the welcome gift is collected, the story shows and back leads to the menu, where a
 * character is chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class NavigationTest {
    /** A droolian thrown from 100 lands in the goal behind a low wall; the win pays 2 coins. */
    private static final String LEVEL = "{id:%d,episode:1,width:3000,height:1200,time:0,player1:{x:100,y:100},"
            + "floor:[{x:1500,y:0,width:3000,height:100,friction:0.8}],wall:{tex:orange_wall,x:450,y:130,width:40,height:60},"
            + "goal:{x:500,y:100,width:2400,reachWhat:4,reachAmount:1,goalText:1,scoreWhenReach:1000},allowedProjectiles:[4],free:[{id:4,amount:1}]}";

    /** Frames are drawn as fast as they can, so server answers may take many. */
    private static final int WAIT = 20000;

    /**
     * This server is created per test instance, started in startToMenu and stopped in stop.
     */
    private final GameServer server = new GameServer();
    /**
     * GameRun owns the activity and draws frames; every wait below is a frame count such as WAIT.
     */
    private GameRun<AndroidLauncher> run;
    /**
     * The activity's ApplicationListener is the TheWall whose screens and inventory the tests
     * read.
     */
    private TheWall game;

    @Before
    public void startToMenu() throws Exception {
        // The property is set before GameRun builds the activity, so the started game points at
        // this test's server.
        System.setProperty("thewall.server", server.start());
        run = new GameRun<>(AndroidLauncher.class);
        game = (TheWall) run.activity.getApplicationListener();
        // This waits for the menu together with the gift_tap_01 image of the first-start welcome
        // gift.
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof MenuScreen && find("gift_tap_01") != null, GameRun.START_FRAMES));
        // Each side character is resolved from its body shape, and the one on the player's side
        // becomes current. If several match, the last one wins.
        for (InventoryCharacter ic : game.getInventory().sideChars) {
            ic.character = game.database.getCharacter(ic.bodyShape);
            if (ic.character.side == game.getSide())
                game.setCharacter(ic);
        }
        run.frames(60);
        run.openGift(stage().getRoot());
        // tapText is retried each frame until the collect label exists and is tapped.
        assertTrue(run.frameUntil(() -> run.tapText(stage(), game.getMsg().get("collect")), WAIT));
        await(SlideshowScreen.class);
        run.back();
        await(MenuScreen.class);
        // Frames outrun the server: the player's coins are in before a test counts on them.
        assertTrue(run.frameUntil(() -> game.getInventory().coins == GameServer.START_COINS, WAIT));
    }

    @After
    public void stop() {
        // doDebug is static, so a test that turns it on would otherwise leak it into the next
        // test.
        TheWall.doDebug = false;
        run.pauseStopDestroy();
        // Play services keeps a sign-in in memory, past the stop; the next test starts signed out.
        zzp.zzd(run.activity).clear();
        server.stop();
        System.clearProperty("thewall.server");
    }

    private Stage stage() {
        // This is valid only while the current screen is a StagedScreen; any other screen makes
        // the cast throw.
        return ((StagedScreen) game.getScreen()).getStage();
    }

    /** The label with this text, or the image of this atlas region or data/ file, on the current stage. */
    private Actor find(String text) {
        return GameRun.find(stage().getRoot(), text);
    }

    private void tap(String name) {
        // A failed tap fails the test, with the name as the message.
        assertTrue(name, run.tapText(stage(), name));
    }

    /** Frames until the screen shows, then a second for its entrance. */
    private void await(Class<?> screen) {
        assertTrue(screen.getSimpleName(), run.frameUntil(() -> screen.isInstance(game.getScreen()), WAIT));
        run.frames(60);
    }

    private boolean shows(Class<? extends StageDialog> type) {
        // Hidden dialogs stay on the stage, so the check is their visible flag, not their
        // presence.
        for (Actor a : stage().getActors())
            if (type.isInstance(a) && ((StageDialog) a).visible)
                return true;
        return false;
    }

    private void key(int code) {
        // Both edges are dispatched, so a handler acting on key down or on key up sees the press;
        // 60 frames then let its effect show.
        run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        run.frames(60);
    }

    /** Plays the level of episode 1 with the given id to its win, until the win's coins are in. */
    private void win(int id) {
        game.selectEpisode(1);
        // The level JSON is parsed through ServerComm, as levels from the server are.
        game.setLevel(ServerComm.getInstance().fromJson(Level.class, String.format(LEVEL, id)));
        game.startScreen("play");
        // Two frames let the play screen lay out its loaded projectile before its position is
        // read.
        run.frames(2);
        PlayScreen play = (PlayScreen) game.getScreen();
        Vector3 at = new Vector3(play.loaded.x, play.loaded.y, 0);
        // The touch lands on the loaded projectile, so onTouch must take it.
        assertTrue(play.onTouch(at));
        // A drag of (100, -100), then release at the touch point, throws the droolian over LEVEL's
        // wall.
        play.onDragDist(new Vector3(100, -100, 0));
        play.onRelease(at);
        int coins = game.getInventory().coins;
        // The coins are read before the win lands. The wait ends only when the win dialog shows
        // and the server has added LEVEL's 2 coins.
        assertTrue(run.frameUntil(() -> shows(WinDialog.class) && game.getInventory().coins == coins + 2, WAIT));
    }

    /** What Play services' sign-in screen keeps after a successful sign-in. */
    private void signedInEarlier() {
        zzp.zzd(run.activity).zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, GoogleSignInAccount.createDefault());
    }

    /** Taps and returns the Android dialog the tap opened, showing. */
    private Dialog tapToAndroidDialog(String name) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must change with the tap, so one left over from an earlier step cannot
        // pass.
        assertNotSame(before, dialog);
        assertTrue(name, dialog.isShowing());
        return dialog;
    }

    @Test
    public void googleInvitationFromTheWinOfferPaysTheBonusOnceSent() {
        win(10);
        // Signing in beforehand lets the Google button start the invitation at once, rather than
        // Play services' sign-in.
        signedInEarlier();
        int coins = game.getInventory().coins;
        tap("btn_gplay");
        IntentForResult invite = shadowOf(run.activity).getNextStartedActivityForResult();
        // The invitation's deep link carries gift=100.
        assertTrue(invite.intent.getExtras().get("com.google.android.gms.appinvite.DEEP_LINK_URL").toString().endsWith("?gift=100"));

        // A result listing one invited id stands for a sent invitation.
        shadowOf(run.activity).receiveResult(invite.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"friend"}));
        // The 4-coin bonus is visible in the formatted receiveCoins message and in the inventory.
        assertTrue(run.frameUntil(() -> find(game.getMsg().format("receiveCoins", 4)) != null, WAIT));
        assertEquals(coins + 4, game.getInventory().coins);
    }

    @Test
    public void facebookRequestThroughTheSdkPaysTheWinOfferAndAgainWhenSent() {
        win(4);
        int coins = game.getInventory().coins;
        tap("btn_facebook");
        // Tapping Facebook on the win offer pays 4 coins before any request is sent.
        assertTrue(run.frameUntil(() -> game.getInventory().coins == coins + 4, WAIT));
        IntentForResult request = shadowOf(run.activity).getNextStartedActivityForResult();
        // The request is started through the SDK's own FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());

        // The answer Facebook's request dialog hands back: the request id and its recipients.
        Bundle sent = new Bundle();
        sent.putString("request", "1");
        sent.putString("to[0]", "friend");
        // createProtocolResultIntent wraps the bundle as that activity's result for this request,
        // which pays 4 more, 8 in all.
        shadowOf(run.activity).receiveResult(request.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(request.intent, sent, null));
        assertTrue(run.frameUntil(() -> game.getInventory().coins == coins + 8, WAIT));
    }

    @Test
    public void winningAPromoLevelWithNoPromoLeadsOnToTheLevels() {
        win(8);
        run.frames(60);
        // btn_forward_2 on the win dialog of level 8 must lead on to the level selection.
        tap("btn_forward_2");
        await(SelectScreen.class);
    }

    @Test
    public void invitationsFromTheMenuRewardNothingAndNeedPlayServicesForGoogle() {
        int coins = game.getInventory().coins;
        tap("btn_share");
        run.frames(60);
        // Signing in first needs Play services, which this device lacks: their error dialog shows.
        tapToAndroidDialog("btn_gplay").dismiss();
        // Because sign-in failed, no invitation activity was started.
        assertNull(shadowOf(run.activity).getNextStartedActivityForResult());

        tap("btn_facebook");
        IntentForResult request = shadowOf(run.activity).getNextStartedActivityForResult();
        Bundle sent = new Bundle();
        sent.putString("to[0]", "friend");
        // Unlike the win offer, this result has no request id; either way the menu share pays
        // nothing and the menu stays.
        shadowOf(run.activity).receiveResult(request.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(request.intent, sent, null));
        run.frames(120);
        assertEquals(coins, game.getInventory().coins);
        assertTrue(game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void pvpIsAvailableSoonUnlessDebugThenItsEntriesAskForPlayServices() {
        tap("player-vs-player_poster");
        run.frames(60);
        // Without debug the poster shows only the availableSoon text, which back then closes.
        assertNotNull(find(game.getMsg().get("availableSoon")));
        run.back();
        run.frames(60);

        // With doDebug on, the poster opens PvpSelectScreen; stop resets the flag afterwards.
        TheWall.doDebug = true;
        tap("player-vs-player_poster");
        await(PvpSelectScreen.class);
        for (String entry : new String[]{"Invite", "Instant", "Inbox"})
            tapToAndroidDialog(entry).dismiss();
        assertTrue(game.getScreen() instanceof PvpSelectScreen);
        run.back();
        await(MenuScreen.class);
    }

    @Test
    public void levelFromThePeerPlaysMirroredOnThePvpScreenAndBackLeadsToPvpSelect() throws InterruptedException {
        TheWall.doDebug = true;
        tap("player-vs-player_poster");
        await(PvpSelectScreen.class);
        // The manager the activity makes for a room; the host's messages reach it as Play Games hands them on.
        MultiplayerManager manager = new MultiplayerManager(run.activity);
        // A message made of L and a level's JSON delivers the level the host plays.
        manager.processMessage(("L" + Gdx.files.internal("level/pvp/1.json").readString()).getBytes());
        await(PvpScreen.class);
        PvpScreen pvp = (PvpScreen) game.getScreen();
        // The expected x is 2500 - 1170 = 1330, the mirrored position of this obstacle.
        assertEquals(2500 - 1170, game.getLevel().obstacles.get(1).x, 0.01f);

        int bodies = pvp.world.getBodyCount();
        // The body count and the root's action count are recorded so the shot's arrival can be
        // seen on each.
        int actions = stage().getRoot().getActions().size;
        manager.processMessage(new MultiplayerMessageCatapultFire(45, 300, 4).toBytes());
        // The manager's own thread queues the shot on the stage; no frame is drawn meanwhile.
        for (int i = 0; i < 250 && stage().getRoot().getActions().size == actions; i++)
            Thread.sleep(20);
        // After at most 250 × 20 ms = 5 s of waiting for the queued action, up to 300 frames let
        // the projectile body join the world.
        assertTrue(run.frameUntil(() -> pvp.world.getBodyCount() == bodies + 1, 300));
        run.frames(120);
        run.back();
        await(PvpSelectScreen.class);
    }

    @Test
    public void backKeyOnEachMenuScreenReturnsToTheMenuAndKeyOneActsAsBackInDialogs() {
        // Each pair is a menu button and the screen it opens; back from each screen must land on
        // the menu.
        Object[][] trips = {{"btn_options", OptionsScreen.class}, {"btn_info", InfoScreen.class}, {"btn_char2", CharacterScreen.class},
                {"btn_lucky", WheelScreen.class}, {"daily-quests_poster", ChallengeScreen.class}};
        for (Object[] trip : trips) {
            tap((String) trip[0]);
            await((Class<?>) trip[1]);
            run.back();
            await(MenuScreen.class);
        }

        tap("btn_shop");
        assertTrue(run.frameUntil(() -> shows(NewShopDialog.class), WAIT));
        run.back();
        // Back closes the shop dialog at once, still on the menu.
        assertFalse(shows(NewShopDialog.class));
        run.frames(60);
        tap("btn_shop");
        run.frames(60);
        assertTrue(shows(NewShopDialog.class));
        // Key 1 closes the dialog as back does.
        key(KeyEvent.KEYCODE_1);
        assertFalse(shows(NewShopDialog.class));

        tap("btn_play_");
        run.frames(60);
        // btn_play_ switches the menu to the episode list, which hides the PvP poster until back.
        assertNull(find("player-vs-player_poster"));
        run.back();
        run.frames(60);
        assertNotNull(find("player-vs-player_poster"));

        key(KeyEvent.KEYCODE_1);
        // On the bare menu, key 1 does not finish the activity, but back does.
        assertFalse(run.activity.isFinishing());
        run.back();
        assertTrue(run.activity.isFinishing());
    }

    @Test
    public void arrowKeysMoveThePulseFromButtonToButtonAndAReopenedEpisodeListStays() {
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        Actor play = find("btn_play_");
        float scale = play.getScaleX();
        run.frames(20);
        // The moves end on btn_play_, whose scale must change within 20 frames while it pulses.
        assertNotEquals(scale, play.getScaleX(), 0);

        // Back from the episode list, then the list again, as play opens it, before the old one
        // has slid out.
        tap("btn_play_");
        run.frames(60);
        run.back();
        ((MenuScreen) game.getScreen()).switchToMode(1);
        run.frames(60);
        assertNotNull(find("passport_01"));
    }

    @Test
    public void backKeyStepsFromALevelTowardsTheMenu() {
        tap("btn_play_");
        run.frames(60);
        tap("passport_01");
        await(SelectScreen.class);
        run.back();
        await(MenuScreen.class);

        tap("btn_play_");
        run.frames(60);
        tap("passport_01");
        await(SelectScreen.class);
        tap("levels_stars_0");
        // The first level opens the instructions, then the level's loading screen.
        await(InfoScreen.class);
        run.back();
        // Back from the instructions goes on to loading, and back from loading returns to the
        // selection.
        await(LoadingScreen.class);
        run.back();
        await(SelectScreen.class);

        tap("levels_stars_0");
        // The second time, the same level skips the instructions.
        await(LoadingScreen.class);
        // 240 frames, four seconds at the rate the await helper assumes, give loading time to end
        // and show btn_forward_2.
        run.frames(240);
        tap("btn_forward_2");
        await(PlayScreen.class);
        run.back();
        // In play, back opens the pause dialog, and back again closes it.
        assertTrue(shows(PauseDialog.class));
        run.back();
        assertFalse(shows(PauseDialog.class));
    }
}

/*
 * Drives the packaged Android launcher frame by frame under Robolectric against a GameServer
 * started for each test, whose address reaches the app through the "thewall.server" system
 * property set before the launcher is built. Setup runs the first start to the menu, collects the
 * gift, returns from what the collect opens, and waits until the inventory holds
 * GameServer.START_COINS. Tests then find actors in the current screen's stage by texture or label
 * text, tap them, and wait with frameUntil for screens, dialogs and inventory values that arrive
 * over several frames. The helpers share run, game and the current screen, and teardown destroys
 * the run, stops the server and clears the property so each test starts afresh.
 */
package de.belrivex.thewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galderio.catapultbase.pojo.FreeProjectiles;
import com.galderio.catapultbase.pojo.InventoryCharacter;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.screens.StagedScreen;
import com.google.android.gms.ads.AdView;

import de.belrivex.jumpthewall.AndroidLauncher;
import de.belrivex.net.ServerComm;
import de.belrivex.run.GameRun;
import de.belrivex.server.GameServer;
import de.belrivex.thewall.component.GiftDialog;
import de.belrivex.thewall.component.NewShopDialog;
import de.belrivex.thewall.screens.ChallengeScreen;
import de.belrivex.thewall.screens.MenuScreen;
import de.belrivex.thewall.screens.PlayScreen;
import de.belrivex.thewall.screens.SelectScreen;
import de.belrivex.thewall.screens.WheelScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The shop, the lucky wheel, the daily challenge, rewarded videos and ads on the running program:
 * the app starts to its menu under Robolectric against the game server stand-in, and the player
 * taps through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ShopTest {
    /** Frames to wait for the server's answers, which come in real time while frames are drawn as fast as they can. */
    private static final int WAIT = GameRun.START_FRAMES;
    /**
     * JUnit builds a new ShopTest for each test method, so each test gets its own server with its
     * own state.
     */
    private final GameServer server = new GameServer();
    private GameRun<AndroidLauncher> run;
    private TheWall game;

    @Before
    public void startToMenu() throws Exception {
        // The address server.start() returns must be in place before GameRun builds the activity,
        // since the app starts talking to the server during setup.
        System.setProperty("thewall.server", server.start());
        run = new GameRun<>(AndroidLauncher.class);
        // The cast holds only while the launcher's application listener is a TheWall; every helper
        // reads screens and inventory through this field.
        game = (TheWall) run.activity.getApplicationListener();
        // frameUntil returns false once the frame budget runs out, so a start that never reaches
        // the menu fails here rather than hanging.
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof MenuScreen, GameRun.START_FRAMES));
        // The first start's gift is opened and collected; back leaves the story it starts.
        assertTrue(run.frameUntil(() -> image("gift_tap_01") != null, WAIT));
        // The 60 frames let the gift dialog finish sliding in, so openGift taps its stages where
        // they finally rest.
        run.frames(60);
        run.openGift(stage().getRoot());
        // tapText is itself the condition: each frame it tries to tap the collect label and
        // reports true only once the label exists and was tapped.
        assertTrue(run.frameUntil(() -> run.tapText(stage(), game.getMsg().get("collect")), WAIT));
        assertTrue(run.frameUntil(() -> !(game.getScreen() instanceof MenuScreen), WAIT));
        // Collecting leaves the menu; back returns from the screen it opened, and toMenu waits for
        // the menu and its buttons.
        run.back();
        toMenu();
        // Frames outrun the server: the player's coins are in before a test counts on them.
        assertTrue(run.frameUntil(() -> game.getInventory().coins == GameServer.START_COINS, WAIT));
    }

    @After
    public void stop() {
        // The app is torn down before its server goes away.
        run.pauseStopDestroy();
        server.stop();
        System.clearProperty("thewall.server");
    }

    private void toMenu() {
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof MenuScreen, WAIT));
        // Sixty frames after the menu appears let its buttons finish their entry, so later taps
        // hit where they end up.
        run.frames(60);
    }

    private Stage stage() {
        // A ClassCastException follows if the current screen is not a StagedScreen; every screen
        // these tests tap on is taken to be one.
        return ((StagedScreen) game.getScreen()).getStage();
    }

    /** The first image on the stage showing the texture of the game's region name, or null. */
    private Actor image(String name) {
        return find(stage().getRoot(), name);
    }

    /**
     * Depth-first in child order: an Image matches when its region's texture is the very texture
     * of game.tr(name), so any region packed on that same texture also matches, and the first one
     * met wins.
     */
    private Actor find(Group group, String name) {
        for (Actor a : group.getChildren()) {
            if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion().getTexture() == game.tr(name).getTexture())
                return a;
            // A child is tested before its own descendants, and those come before its later
            // siblings.
            Actor found = a instanceof Group ? find((Group) a, name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The same depth-first walk, matching a Label whose text has exactly the given characters; it
     * needs no game, hence static.
     */
    private static Actor text(Group group, String text) {
        for (Actor a : group.getChildren()) {
            if (a instanceof Label && text.contentEquals(((Label) a).getText()))
                return a;
            Actor found = a instanceof Group ? text((Group) a, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private boolean shows(String text) {
        return text(stage().getRoot(), text) != null;
    }

    /** Taps the text button of the dialog on top once it has slid in. */
    private void confirm(String key) {
        run.frames(60);
        // peek takes the actor added last to the stage root, the dialog on top; searching only
        // inside it keeps an equal label underneath from being tapped. The cast fails if that
        // actor is not a Group.
        run.tapActor(text((Group) stage().getActors().peek(), game.getMsg().get(key)));
    }

    private NewShopDialog openShop(Runnable tap) {
        tap.run();
        // The shop dialog sits directly on the stage root, so shop() checks only top-level actors.
        assertTrue(run.frameUntil(() -> shop() != null, WAIT));
        run.frames(60);
        return shop();
    }

    private NewShopDialog shop() {
        for (Actor a : stage().getActors())
            if (a instanceof NewShopDialog)
                return (NewShopDialog) a;
        return null;
    }

    /**
     * Sums amount over every projectile entry: entries of 3 and 2 give 5, an empty list gives 0.
     */
    private int projectiles() {
        int n = 0;
        for (FreeProjectiles p : game.getInventory().projectiles)
            n += p.amount;
        return n;
    }

    /** A character of side 0 is chosen, and the menu shows its posters. */
    private void chooseCharacter() {
        // Each side-0 character is set in turn, so the last one in the list stays chosen; with
        // none, the character is left as it was.
        for (InventoryCharacter ic : game.getInventory().sideChars)
            if (game.database.getCharacter(ic.bodyShape).side == 0)
                game.setCharacter(ic);
        // Restarting the menu makes it show the posters for the character just set.
        game.startScreen("menu");
        toMenu();
    }

    /** With a character, the first episode's card opens the level selection. */
    private void toLevelSelection() {
        chooseCharacter();
        run.tapActor(image("episodes_poster"));
        run.frames(60);
        // The first episode's card is found by the texture of that episode's background.
        run.tapActor(image(game.database.episodes.get(0).background));
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof SelectScreen, WAIT));
        run.frames(60);
    }

    private void setLevelOne() {
        chooseCharacter();
        // Episode 1 and its level 1 are set directly, without the selection screens, for tests
        // that start play or videos themselves.
        game.selectEpisode(1);
        game.setLevel(game.load(1, 1));
    }

    @Test
    public void shopSellsStonesForCoins() {
        NewShopDialog shop = openShop(() -> run.tapActor(image("btn_shop")));
        // The first article row: 5 stones (projectile 1) for 50 coins.
        run.tapActor(find(shop, "btn_shop"));
        confirm("buy");
        assertTrue(run.frameUntil(() -> shows(game.getMsg().get("buySuccess")), WAIT));
        assertEquals(GameServer.START_COINS - 50, game.getInventory().coins);
        // The first argument picks the kind (1 for projectiles here, 2 for power-ups below), the
        // second the id.
        assertEquals(5, game.getInventory().getAmount(1, 1));
    }

    @Test
    public void tooFewCoinsAreToldBeforeAnyPurchase() {
        NewShopDialog shop = openShop(() -> run.tapActor(image("btn_shop")));
        // The tabs' hit areas; the current page's is left out, so the first is special items'.
        run.tapActor(shop.getActor().getChildren().first());
        // A level key costs 300 coins.
        run.tapActor(find(shop, "diamond"));
        // Nothing changes: coins stay at START_COINS and no level key is added, so the test holds
        // only while START_COINS is below the key's 300.
        run.frames(60);
        assertTrue(shows(game.getMsg().get("tooFewCoins")));
        assertEquals(GameServer.START_COINS, game.getInventory().coins);
        assertEquals(0, game.getInventory().levelKeys);
    }

    @Test
    public void aBoughtSpecialItemIsSaved() {
        NewShopDialog shop = openShop(() -> run.tapActor(image("btn_shop")));
        run.tapActor(shop.getActor().getChildren().first());
        // 2 mega jumps (power-up 3) for 150 coins.
        run.tapActor(find(shop, "ic_shop_mega-jump"));
        confirm("buy");
        assertTrue(run.frameUntil(() -> shows(game.getMsg().get("buySuccess")), WAIT));
        assertEquals(GameServer.START_COINS - 150, game.getInventory().coins);
        // loadInventory reads what was saved rather than the inventory in memory, so this checks
        // that the purchase was stored.
        assertEquals(2, game.loadInventory().getAmount(2, 3));
    }

    @Test
    public void luckyWheelFromTheShopTurnsFreeThenForCoins() {
        // In the menu the shop's free row opens the wheel.
        NewShopDialog shop = openShop(() -> run.tapActor(image("btn_shop")));
        run.tapActor(find(shop, "btn_lucky"));
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof WheelScreen, WAIT));
        // The free-turn label shows only once the wheel screen has its answer from the server.
        assertTrue(run.frameUntil(() -> shows(game.getMsg().get("freeWheel")), WAIT));
        // The first tap readies the wheel, the second turns it; the prize shows once it stops.
        run.tapActor(image("lucky-wheel"));
        run.tapActor(image("lucky-wheel"));
        assertTrue(run.frameUntil(() -> image("btn_ok") != null, WAIT));
        // A free turn costs nothing, and the prize arrives as the only projectile entry.
        assertEquals(GameServer.START_COINS, game.getInventory().coins);
        assertEquals(1, game.getInventory().projectiles.size());
        run.tapActor(image("btn_ok"));

        // The next turn is bought: buy, confirm, then turn.
        run.tapActor(text(stage().getRoot(), game.getMsg().get("buy")));
        confirm("buy");
        run.tapActor(image("lucky-wheel"));
        assertTrue(run.frameUntil(() -> image("btn_ok") != null, WAIT));
        // The bought turn costs exactly WHEEL_PRICE, e.g. START_COINS 1000 and a price of 100
        // leave 900.
        assertEquals(GameServer.START_COINS - GameServer.WHEEL_PRICE, game.getInventory().coins);
    }

    @Test
    public void theWheelWithTheServerDownTellsOfTheNetwork() throws Exception {
        // Starting and stopping a second server at once gives an address where nothing answers,
        // while the setup's server keeps running.
        GameServer down = new GameServer();
        System.setProperty("thewall.server", down.start());
        down.stop();
        run.tapActor(image("btn_lucky"));
        assertTrue(run.frameUntil(() -> shows(game.getMsg().get("networkError")), WAIT));
        // The failure is shown over the menu, and the wheel screen is never entered.
        assertTrue(game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void dailyChallengeOpensItsLevelForPlay() {
        chooseCharacter();
        run.tapActor(image("daily-quests_poster"));
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof ChallengeScreen, WAIT));
        run.frames(60);
        assertTrue(shows(game.getMsg().get("challengeInfo")));
        run.tapActor(image("btn_right"));
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof PlayScreen, WAIT));
        // A challenge level is marked by its negated id.
        assertTrue(game.getLevel().id < 0);
    }

    @Test
    public void aWonChallengeGivesItsRewardThenCountsDown() {
        chooseCharacter();
        run.tapActor(image("daily-quests_poster"));
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof ChallengeScreen, WAIT));
        // Instead of the served level, a small one the droolian wins with one shot.
        game.setLevel(ServerComm.getInstance().fromJson(Level.class, "{id:-1,episode:1,width:3000,height:1200,player1:{x:100,y:100},"
                + "floor:[{x:1500,y:0,width:3000,height:100,friction:0.8}],wall:{tex:orange_wall,x:450,y:130,width:40,height:60},"
                + "goal:{x:500,y:100,width:2400,reachWhat:4,reachAmount:1,goalText:1,scoreWhenReach:1000},"
                + "allowedProjectiles:[4],free:[{id:4,amount:1}]}"));
        run.frames(60);
        // The start button now plays the small level set above in place of the served one.
        run.tapActor(image("btn_right"));
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof PlayScreen, WAIT));
        // Two frames let the play screen load its first shot before loaded is read.
        run.frames(2);
        PlayScreen play = (PlayScreen) game.getScreen();
        Vector3 at = new Vector3(play.loaded.x, play.loaded.y, 0);
        // onTouch must accept a touch at the loaded shot's own position; the drag of (100, -100)
        // and the release then fire it.
        assertTrue(play.onTouch(at));
        play.onDragDist(new Vector3(100, -100, 0));
        play.onRelease(at);
        assertTrue(run.frameUntil(() -> image("btn_forward_2") != null, WAIT));
        assertEquals(1, projectiles());

        // The win closes to the reward's gift, then to the menu.
        run.frames(60);
        run.tapActor(image("btn_forward_2"));
        assertTrue(run.frameUntil(() -> stage().getActors().peek() instanceof GiftDialog, WAIT));
        run.frames(60);
        run.openGift((Group) stage().getActors().peek());
        assertTrue(run.frameUntil(() -> run.tapText(stage(), game.getMsg().get("collect")), WAIT));
        toMenu();
        run.tapActor(image("daily-quests_poster"));
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof ChallengeScreen, WAIT));
        // After collecting, reopening the challenge finds no level and a next-challenge time still
        // ahead: the countdown.
        assertTrue(game.getLevel() == null && game.nextChallenge > System.currentTimeMillis());
    }

    @Test
    public void videoOnTheCoinPagePaysCoinsWhileTheStoreSellsNone() {
        // The store's stand-in offers nothing; here it has priced the coin packs.
        run.activity.prices.put(TheWall.COIN1000, "1,99 €");
        NewShopDialog shop = openShop(() -> run.tapActor(image("btn_shop")));
        // The tabs' hit areas; the current page's is left out, so the second is the coins'.
        run.tapActor(shop.getActor().getChildren().get(1));
        run.tapActor(text(shop, "1000"));
        run.frames(60);
        assertEquals(GameServer.START_COINS, game.getInventory().coins);

        run.tapActor(find(shop, "bt_video_free"));
        run.frames(60);
        run.tapActor(image("bt_video"));
        // The video's reward is 10 coins, shown in the formatted receiveCoins message.
        assertTrue(run.frameUntil(() -> shows(game.getMsg().format("receiveCoins", 10)), WAIT));
        assertEquals(GameServer.START_COINS + 10, game.getInventory().coins);
    }

    @Test
    public void inPlayTheShopsFreeRowIsAVideoGift() {
        setLevelOne();
        game.startScreen("play");
        run.frames(60);
        // Back over play opens a dialog whose shop button is tapped, so openShop gets an empty
        // runnable and only waits.
        run.back();
        confirm("shop");
        NewShopDialog shop = openShop(() -> { });
        run.tapActor(find(shop, "bt_video_free"));
        run.frames(60);
        run.tapActor(image("bt_video"));
        assertTrue(run.frameUntil(() -> stage().getActors().peek() instanceof GiftDialog, WAIT));
        // The video gift brings one projectile in all.
        assertEquals(1, projectiles());
    }

    @Test
    public void theOtherVideoReasonsReachTheirRewards() {
        // showVideo(REWARD_LEVEL) pays levelBonus: 30 here, so coins reach START_COINS + 30.
        game.levelBonus = 30;
        assertTrue(game.showVideo(TheWall.REWARD_LEVEL));
        assertTrue(run.frameUntil(() -> game.getInventory().coins == GameServer.START_COINS + 30, WAIT));

        // The next wheel is pushed one hour (3,600,000 ms) ahead; the wheel video must bring it
        // back into the past, and the same holds for the challenge below.
        game.nextWheel = System.currentTimeMillis() + 3600000;
        assertTrue(game.showVideo(TheWall.REWARD_WHEEL));
        assertTrue(run.frameUntil(() -> game.nextWheel < System.currentTimeMillis(), WAIT));
        game.nextChallenge = System.currentTimeMillis() + 3600000;
        assertTrue(game.showVideo(TheWall.REWARD_RETRYDAILY));
        assertTrue(run.frameUntil(() -> game.nextChallenge < System.currentTimeMillis(), WAIT));

        assertTrue(game.showVideo4Item(2));
        // Checked without waiting any frames, so the item must be in the inventory when
        // showVideo4Item returns.
        assertEquals(1, game.getInventory().getAmount(1, 2));

        setLevelOne();
        assertTrue(game.showVideo(TheWall.REWARD_PROCEED));
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof SelectScreen, WAIT));
        // fill merges the stored result into a fresh level 1, and the proceed video recorded a
        // score of 100.
        assertEquals(100, game.getGoogleServices().fill(game.load(1, 1)).getScore());
    }

    @Test
    public void bannerShowsOnTheLevelSelectionOnly() {
        // The banner is found in the window's view tree and is hidden while the menu shows.
        AdView banner = banner(run.activity.getWindow().getDecorView());
        assertEquals(View.GONE, banner.getVisibility());
        toLevelSelection();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Back from the level selection hides the banner again once the menu is shown.
        run.back();
        toMenu();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void noAdsIsOfferedWhenPricedButNeverSold() {
        // Pricing NOADS makes the no-ads offer show its price; tapping it sets no flag, and the
        // banner stays.
        run.activity.prices.put(TheWall.NOADS, "2,99 €");
        toLevelSelection();
        run.tapActor(image("ic_no-ads"));
        run.frames(60);
        run.tapActor(text((Group) stage().getActors().peek(), "2,99"));
        run.frames(60);
        assertFalse(run.activity.getNoAds());
        assertEquals(View.VISIBLE, banner(run.activity.getWindow().getDecorView()).getVisibility());
    }

    /**
     * Depth-first over the view tree; the loop condition stops at views that are not ViewGroups,
     * and null means no AdView was found.
     */
    private static AdView banner(View view) {
        if (view instanceof AdView)
            return (AdView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdView found = banner(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}

/*
 * Runs AndroidLauncher under Robolectric and checks three jobs it does for the game: saving level
 * progress and unlocking the next episode, a store purchase against a bare billing stub, and
 * logging a lost level to analytics. Each test builds a fresh activity through start() and reaches
 * the game only through the launcher's own methods or getGame().
 */
package de.belrivex.jumpthewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.galderio.catapultbase.pojo.Episode;
import com.galderio.catapultbase.pojo.Level;

import de.belrivex.thewall.TheWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The Android-side jobs, each through the activity as the program joins it. No frame is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    private static AndroidLauncher start() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // Idling the main looper runs whatever the activity's setup posted, so the game is ready
        // before a test calls into it.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /**
     * saveLevel and fill are expected to match a level by its episode and id, so only these two
     * fields, with score and food, are set.
     */
    private static Level level(int episode, int id, int score, int food) {
        Level level = new Level();
        level.episode = episode;
        level.id = id;
        level.setScore(score);
        level.setFood(food);
        return level;
    }

    @Test
    public void twelveLevelsWithEnoughFoodUnlockTheNextEpisode() {
        AndroidLauncher launcher = start();
        // Levels 1 to 11 of episode 101, each with score 100 and food 3, return false: none of
        // these saves unlocks anything.
        for (int i = 1; i < 12; i++) assertFalse(launcher.saveLevel(level(101, i, 100, 3)));
        // The twelfth level is the save that returns true, the one that unlocks the next episode.
        assertTrue(launcher.saveLevel(level(101, 12, 100, 3)));
        Episode next = new Episode();
        next.id = 102;
        // fill copies stored state into the given Episode, so episode 102 now reads as unlocked.
        launcher.fill(next);
        assertFalse(next.locked);
        // Episode 1 level 12 and episode 11 level 2 keep their own progress.
        launcher.saveLevel(level(1, 12, 700, 1));
        // If both levels were stored under one key, this 300 would replace the 700 read back on
        // the next line.
        launcher.saveLevel(level(11, 2, 300, 1));
        assertEquals(700, launcher.fill(level(1, 12, 0, 0)).getScore());
    }

    @Test
    public void storePurchaseEndsUnpaid() {
        // This is the bind intent of the store's billing service, answered here with a bare
        // IInAppBillingService.Stub, so a purchase cannot get as far as a payment screen.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "billing"), new IInAppBillingService.Stub());
        AndroidLauncher launcher = start();
        // The purchase goes from the game's GoogleServices to the launcher; idling the looper lets
        // the posted purchase flow run.
        launcher.getGame().getGoogleServices().buyItem(TheWall.COIN100);
        shadowOf(Looper.getMainLooper()).idle();
        // No purchase intent was started, the launcher reports that it cannot buy, and no-ads
        // stays off.
        assertNull(shadowOf(launcher).getLastIntentSenderRequest());
        assertFalse(launcher.canBuy());
        assertFalse(launcher.getNoAds());
    }

    @Test
    public void lostLevelIsLoggedWithItsNumberAcrossEpisodes() {
        TheWall game = start().getGame();
        game.setLevel(level(102, 3, 0, 0));
        // signed out, the Play Games event is skipped; analytics numbers level 3 of episode 2 as 103
        game.sendLooseEvent();
        // The analytics library logs each event under the tag FA, which ShadowLog captures; the
        // bundle shows the level as 103.
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(i -> i.msg.equals("Logging event: Level_Lost, Bundle[{level=103}]")));
    }
}

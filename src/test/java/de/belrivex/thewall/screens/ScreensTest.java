/*
 * Drives the app's menu screens end to end under Robolectric, in a landscape 1280x720
 * configuration. Each test taps actors by name or text, presses back, and then checks the screen
 * type, the actors it finds, the saved values and the Android dialogs. startToMenu points the app
 * at a fresh local GameServer through the thewall.server property before the activity is built,
 * and stop tears both down. The helpers read the current screen's stage at the moment of the call,
 * so they only work while a StagedScreen shows. Tests seed progress with save before choose and
 * before the episode list is opened.
 */
package de.belrivex.thewall.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;
import com.galderio.catapultbase.pojo.InventoryCharacter;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.screens.SlideshowScreen;
import com.galderio.catapultbase.screens.StagedScreen;
import com.galderio.catapultbase.slideshow.ScreenImage;
import com.galderio.catapultbase.slideshow.ScreenSound;
import com.galderio.catapultbase.slideshow.ScreenText;
import com.galderio.catapultbase.slideshow.Story;

import de.belrivex.jumpthewall.AndroidLauncher;
import de.belrivex.jumpthewall.R;
import de.belrivex.run.GameRun;
import de.belrivex.server.GameServer;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.component.NewShopDialog;
import de.belrivex.thewall.dialogs.OptionsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu's screens driven by taps and the back key on the running program. Each test starts the
 * app as a first start: the start-up gift is collected and the story left, which ends on the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ScreensTest {
    /** Frames allowed for a server answer and the screen change after it. */
    private static final int WAIT = 20_000;

    /**
     * Started in startToMenu and stopped in stop; the download test also stops it partway through,
     * so that the second fetch fails.
     */
    private final GameServer server = new GameServer();
    private GameRun<AndroidLauncher> run;
    private TheWall game;
    private I18NBundle msg;
    /**
     * Frames drawn since the current story started, kept by until. JUnit builds a new instance for
     * each test, so it starts at 0; the story test resets it before its second story.
     */
    private int elapsed;

    @Before
    public void startToMenu() throws Exception {
        // The property must be set before GameRun creates the activity, which reads the server
        // address from it.
        System.setProperty("thewall.server", server.start());
        run = new GameRun<>(AndroidLauncher.class);
        game = (TheWall) run.activity.getApplicationListener();
        // The screen type alone is not enough: the wait also needs the menu's brightness-spin_01
        // actor before the first tap.
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof MenuScreen && find("brightness-spin_01") != null, GameRun.START_FRAMES));
        msg = game.getMsg();
        run.frames(60);
        // The three taps are followed by the start-up gift dialog that collect waits for.
        for (int i = 0; i < 3; i++)
            tap("brightness-spin_01");
        collect();
        // The story follows the gift. Back leaves it early, and the menu it lands on is where
        // every test begins.
        open(SlideshowScreen.class);
        run.back();
        open(MenuScreen.class);
    }

    @After
    public void stop() {
        run.pauseStopDestroy();
        server.stop();
        System.clearProperty("thewall.server");
    }

    private Stage stage() {
        // The cast throws a ClassCastException whenever the current screen is not a StagedScreen.
        return ((StagedScreen) game.getScreen()).getStage();
    }

    private Actor find(String name) {
        // Searches the whole actor tree from the root, so actors nested in tables and panes are
        // found too.
        return GameRun.find(stage().getRoot(), name);
    }

    private void tap(String name) {
        // The name doubles as the assertion message, so a failed tap reports which actor or text
        // was missing.
        assertTrue(name, run.tapText(stage(), name));
    }

    private <T extends Actor> List<T> all(Class<T> type) {
        List<T> list = new ArrayList<>();
        // Stage.getActors lists only the root's direct children. The slider and check box indexes
        // used below count only top-level actors, in the order they were added.
        for (Actor a : stage().getActors())
            if (type.isInstance(a))
                list.add(type.cast(a));
        return list;
    }

    /** Draws frames until a screen of the type shows, then a second for its entrance. */
    private void open(Class<?> screen) {
        // Fails with the screen's simple name if the screen has not shown after WAIT frames.
        assertTrue(screen.getSimpleName(), run.frameUntil(() -> screen.isInstance(game.getScreen()), WAIT));
        run.frames(60);
    }

    /** Collects the gift dialog's gift once it shows, and waits for the dialog to leave. */
    private void collect() {
        assertTrue(run.frameUntil(() -> find(msg.get("collect")) != null, WAIT));
        tap(msg.get("collect"));
        // Forty frames give the dialog time to leave before the next tap.
        run.frames(40);
    }

    /** Picks the first droolian of side 0, as a new player does, and collects the catapult gift. */
    private void choose() {
        tap("btn_char");
        open(CharacterScreen.class);
        // This box starts on the side the doc comment calls side 0; tapping it chooses the box's
        // first shape.
        tap("team_mexico_box");
        tap("btn_ok");
        open(MenuScreen.class);
        // Only the first confirmation brings this gift; aLaterConfirmationBringsNoGift checks that
        // a second one does not.
        collect();
    }

    /** Opens the episode list with the play button and an episode's card with its passport. */
    private void openEpisode(String passport) {
        tap("btn_play_");
        run.frames(60);
        tap(passport);
        open(SelectScreen.class);
    }

    private void save(int episode, int id, int score, int food) {
        // Stores a level result as if it had been played. For example, save(1,1,300,2) and
        // save(1,2,500,3) make the first card show 800 points, 5/25 food and 2/12 levels.
        Level level = new Level();
        level.episode = episode;
        level.id = id;
        level.setScore(score);
        level.setFood(food);
        game.getGoogleServices().saveLevel(level);
    }

    @Test
    public void everyMenuScreenOpensFromItsButton() {
        tap("btn_options");
        open(OptionsScreen.class);
        run.back();
        open(MenuScreen.class);
        tap("btn_lucky");
        open(WheelScreen.class);
        assertNotNull(find(msg.get("luckywheel")));
        run.back();
        open(MenuScreen.class);
        tap("btn_info");
        open(InfoScreen.class);
        tap("bt_video");
        open(SlideshowScreen.class);
        tap("btn_close");
        open(MenuScreen.class);
        choose();
        tap("daily-quests_poster");
        open(ChallengeScreen.class);
        tap("btn_back");
        open(MenuScreen.class);
        // The info screen was opened earlier in this method; that is what lets level 1 skip it
        // below.
        openEpisode("passport_01");
        // The instructions were seen, so the first level goes straight to loading.
        tap("levels_stars_0");
        open(LoadingScreen.class);
        run.frames(60);
        // format with no arguments still runs the text through the bundle's formatter, matching
        // the label as the loading screen builds it.
        assertNotNull(find(msg.format("hint1")));
    }

    @Test
    public void characterIsChosenRenamedAndConfirmedWithTheCatapultGift() {
        tap("btn_char");
        open(CharacterScreen.class);
        tap("team_usa_box");
        assertNotNull(find("Joe"));
        tap("btn_right");
        assertNotNull(find("Sue"));
        tap("btn_edit");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name dialog's custom view holds the EditText as its first child.
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("Sue", input.getText().toString());
        input.setText("Sam");
        // The positive button takes the new name; the frames after it let the rename reach the
        // stage.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.frames(60);
        // A name of the player's own stays while the shapes are browsed.
        tap("btn_right");
        assertNotNull(find("Sam"));
        // The shape after Sue is team5. The saved inventory then stores the name under that
        // shape's id, lastChar 5, and side 1.
        assertNotNull(find("team5"));
        tap("btn_ok");
        open(MenuScreen.class);
        assertTrue(run.frameUntil(() -> find("catapult_01") != null, WAIT));
        InventoryCharacter saved = game.loadInventory().findChar(5);
        assertEquals("Sam", saved.name);
        assertEquals(5, game.getInventory().lastChar);
        assertEquals(1, game.getSide());
    }

    @Test
    public void aLaterConfirmationBringsNoGiftAndBackStepsToTheSidePage() {
        choose();
        tap("btn_char2");
        open(CharacterScreen.class);
        tap("btn_usa");
        assertNotNull(find("team_usa_box"));
        tap("team_mexico_box");
        tap("btn_ok");
        open(MenuScreen.class);
        run.frames(60);
        // No catapult gift shows after a second confirmation, even after 60 more frames.
        assertNull(find("catapult_01"));
        assertEquals(2, game.getCharacter().bodyShape);
    }

    @Test
    public void episodeCardsShowProgressAndALockedOneExplainsHowToUnlock() {
        save(1, 1, 300, 2);
        save(1, 2, 500, 3);
        choose();
        tap("btn_play_");
        run.frames(60);
        // The right arrow scrolls the cards a step, not to the end.
        Actor cards = find("passport_01");
        // Walks up from the card until it reaches the enclosing ScrollPane; without one this ends
        // in a NullPointerException.
        while (!(cards instanceof ScrollPane))
            cards = cards.getParent();
        tap("btn_right");
        // One tap moves the cards to 5% of the scroll range, within a tolerance of 0.001.
        assertEquals(.05f, ((ScrollPane) cards).getScrollPercentX(), .001f);
        Group first = find("passport_01").getParent();
        assertNotNull(GameRun.find(first, "800"));
        assertNotNull(GameRun.find(first, "5/25"));
        assertNotNull(GameRun.find(first, "2/12"));
        // The lock is searched for inside the second card's parent, so the first card's content
        // cannot match.
        run.tapActor(GameRun.find(find("passport_02A").getParent(), "lock"));
        run.frames(60);
        assertNotNull(find(msg.get("unlockInfo")));
        // Back closes the unlock dialog first, and the cards stay on the play list.
        run.back();
        run.frames(60);
        tap("passport_01");
        open(SelectScreen.class);
        assertEquals(1, game.getEpisode().id);
    }

    @Test
    public void levelSelectShowsLocksAndStarsAndTheFirstLevelPassesThroughInfo() {
        save(1, 1, 300, 2);
        choose();
        openEpisode("passport_01");
        // Level 1, saved with food 2, shows two stars. Level 2 is open with levels_stars_0, and
        // the other four of the page's six slots are locked.
        assertNotNull(find("levels_stars_2"));
        assertEquals(4, all(Image.class).stream().filter(i -> "levels_lock".equals(GameRun.region(i))).count());
        tap("levels_stars_0");
        open(InfoScreen.class);
        // The info screen has not been seen in this run, so the first open level passes through it
        // before loading level 2.
        tap("btn_forward_2");
        open(LoadingScreen.class);
        assertEquals(2, game.getLevel().id);
        run.back();
        open(SelectScreen.class);
        // With the instructions now seen, level 1 goes straight to loading.
        tap("levels_stars_2");
        open(LoadingScreen.class);
        assertEquals(1, game.getLevel().id);
    }

    @Test
    public void moreThanSixOpenLevelsOpenTheSecondPage() {
        // Six saved levels open level 7, so the second page opens: level 7 without stars and
        // levels 8 to 12 locked, which makes 5 locks.
        for (int i = 1; i <= 6; i++)
            save(1, i, 100, 1);
        choose();
        openEpisode("passport_01");
        assertNotNull(find("levels_stars_0"));
        assertEquals(5, all(Image.class).stream().filter(i -> "levels_lock".equals(GameRun.region(i))).count());
        // The left arrow returns to page one, where all six levels carry stars, and a right arrow
        // leads back.
        tap("btn_left");
        assertNull(find("levels_lock"));
        assertNull(find("levels_stars_0"));
        assertNotNull(find("btn_right"));
    }

    @Test
    public void loadingShowsTheLevelAndItsRecommendationsAndForwardStartsPlay() {
        for (int i = 1; i <= 6; i++)
            save(1, i, 100, 1);
        // With first set to "no", tapping a level goes straight to loading, skipping the info step
        // seen in the level-select test.
        game.getGoogleServices().setPrefValue("first", "no");
        choose();
        openEpisode("passport_01");
        tap("levels_stars_0");
        open(LoadingScreen.class);
        assertNotNull(find(msg.format("level", 7)));
        assertNotNull(find(msg.get("mission")));
        assertNotNull(find(msg.format("goal1c", "2", "3")));
        run.frames(60);
        assertNotNull(find(msg.get("recommended")));
        // The hot dogs are free (3 in this level); the radar is not and opens the shop.
        assertNotNull(GameRun.find(find("info_hot-dog").getParent(), "3"));
        tap("ic_shop_radar-aim");
        // The shop shows up as a top-level NewShopDialog actor on the stage, which all can see.
        assertTrue(run.frameUntil(() -> !all(NewShopDialog.class).isEmpty(), WAIT));
        run.back();
        // Back closes the shop, and the 120 frames let it leave before forward is tapped.
        run.frames(120);
        tap("btn_forward_2");
        open(PlayScreen.class);
        assertEquals(7, game.getLevel().id);
    }

    @Test
    public void windTextFollowsTheLevelsWind() {
        for (int i = 1; i <= 11; i++)
            save(1, i, 100, i < 10 ? 1 : i - 8);
        game.getGoogleServices().setPrefValue("first", "no");
        choose();
        openEpisode("passport_01");
        String[][] levels = {{"levels_stars_2", "windBreeze"}, {"levels_stars_3", "windStrong"}, {"levels_stars_0", "windTurning"}};
        for (String[] level : levels) {
            tap(level[0]);
            open(LoadingScreen.class);
            // The goal and the wind text form one label, joined by a space.
            assertNotNull(level[1], find(msg.format("goal1c", "3", "3") + " " + msg.get(level[1])));
            run.back();
            open(SelectScreen.class);
        }
    }

    @Test
    public void aLevelNotBundledIsDownloadedFromTheServerAndAFailedDownloadSaysSo() {
        // With all twelve first-episode levels and level 1 of episode 2 saved, levels_stars_0 on
        // card 02A is episode 2's level 2, which is fetched from the server.
        for (int i = 1; i <= 12; i++)
            save(1, i, 100, 3);
        save(2, 1, 100, 2);
        game.getGoogleServices().setPrefValue("first", "no");
        choose();
        openEpisode("passport_02A");
        tap("levels_stars_0");
        open(LoadingScreen.class);
        assertTrue(run.frameUntil(() -> find(msg.format("level", 2)) != null, WAIT));
        assertNotNull(find(msg.format("goal1c", "4", "3") + " " + msg.get("windStrong")));
        assertNotNull(find("btn_forward_2"));

        run.back();
        open(SelectScreen.class);
        // With the server down, the second fetch fails and the page shows the download error.
        server.stop();
        tap("levels_stars_0");
        open(LoadingScreen.class);
        assertTrue(run.frameUntil(() -> find(msg.get("downloadError")) != null, WAIT));
        // Even 300 frames after the error, no forward button appears.
        run.frames(300);
        assertNull(find("btn_forward_2"));
    }

    @Test
    public void infoPagesStepThroughTheInstructions() {
        tap("btn_info");
        open(InfoScreen.class);
        // Pages 1 to 8 are checked before each right tap, so page 9 is checked after the loop,
        // once the arrow is gone.
        for (int page = 1; page < 9; page++) {
            assertNotNull(find(msg.get("info" + page)));
            tap("btn_right");
        }
        assertNotNull(find(msg.get("info9")));
        assertNull(find("btn_right"));
        tap("btn_left");
        assertNotNull(find(msg.get("info8")));
        // Opened from the menu, the instructions offer no way on to a level.
        assertNull(find("btn_forward_2"));
        tap("btn_back");
        open(MenuScreen.class);
    }

    /** Draws frames until the given seconds have passed since the story started. */
    private void until(float seconds) {
        // Converts seconds to frames at 60 per second and draws only the difference. For example,
        // with elapsed at 120, until(2.5) draws 30 frames. elapsed never goes down.
        int frame = Math.round(seconds * 60);
        run.frames(frame - elapsed);
        elapsed = Math.max(elapsed, frame);
    }

    @Test
    public void storySlidesAndTextsAppearAtTheirTimesThenTheStoryReturns() {
        // Read as SlideshowScreen reads it.
        Json json = new Json();
        // Tells Json which classes the story's lists hold, so the lists parse into these types
        // rather than into untyped maps.
        json.setElementType(ScreenImage.class, "texts", ScreenText.class);
        json.setElementType(Story.class, "images", ScreenImage.class);
        json.setElementType(ScreenImage.class, "sounds", ScreenSound.class);
        Story story = json.fromJson(Story.class, Gdx.files.internal("data/story.json"));
        // The copy is needed because inside the anonymous subclass the name story means the
        // inherited field, not this local.
        Story told = story;
        tap("btn_info");
        open(InfoScreen.class);
        tap("bt_video");
        // frameUntil is used rather than open because open's 60 extra frames would shift every
        // slide time; elapsed counts from this moment.
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof SlideshowScreen, WAIT));
        for (ScreenImage slide : story.images) {
            ScreenText text = slide.texts.get(0);
            until(slide.showTimer - 0.1f);
            // A slide whose showTimer is 0 is present from the start, so passing null turns its
            // absence check into a pass.
            assertNull(slide.image, slide.showTimer > 0 ? find(slide.image) : null);
            until(slide.showTimer + text.waitTimer + 0.1f);
            assertNotNull(slide.image, find(slide.image));
            assertNotNull(text.text, find(game.getText(text.text)));
        }
        // After its last slide the story returns to the menu without any tap.
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof MenuScreen, WAIT));

        run.frames(60);
        tap("btn_info");
        open(InfoScreen.class);
        tap("bt_video");
        open(SlideshowScreen.class);
        tap("btn_close");
        open(MenuScreen.class);

        // A text that bumps in and shrinks out scales itself; its slide keeps its size.
        ScreenText first = story.images.get(0).texts.get(0);
        // These settings change the shared story object, so they reach the new screen through
        // told.
        first.inAnimation = "bump";
        first.outAnimation = "shrink";
        SlideshowScreen bumping = new SlideshowScreen(game) {
            {
                // The instance initializer sets the story before onStart runs.
                this.story = told;
            }
        };
        // onStart is called by hand before the screen is set, on the hand-built screen.
        bumping.onStart();
        game.setScreen(bumping);
        // The new story starts its timing at zero.
        elapsed = 0;
        // Halfway through the in animation the label is still scaled down. The same holds halfway
        // through the out animation, while its parent stays at scale 1 exactly.
        until(first.waitTimer + first.inDuration / 2);
        Actor label = find(game.getText(first.text));
        assertTrue(label.getScaleX() < 1);
        until(first.waitTimer + first.inDuration + first.showTimer + first.outDuration / 2);
        assertTrue(label.getScaleX() < 1);
        assertEquals(1, label.getParent().getScaleX(), 0);
    }

    @Test
    public void optionsSaveMusicSoundAndAutoRunAndInfoShowsTheOptionsDialog() {
        AndroidLauncher launcher = run.activity;
        tap("btn_options");
        open(OptionsScreen.class);
        // The music-on button mutes the music to volume 0, and the mute button turns it back to
        // 0.5.
        tap("btn_musicon");
        assertEquals(0, launcher.getMusicVolume(), 0);
        tap("btn_musicmute");
        assertEquals(0.5f, launcher.getMusicVolume(), 0);
        tap("btn_soundon");
        assertEquals(0, launcher.getSfxVolume(), 0);
        // Index 1 is the sound slider, in the order the sliders are direct children of the root.
        Slider sound = all(Slider.class).get(1);
        run.tapActor(sound);
        assertTrue(sound.getValue() > 0);
        assertEquals(sound.getValue(), launcher.getSfxVolume(), 0);
        // A sound volume above 0 brings back the sound-on button.
        assertNotNull(find("btn_soundon"));
        run.tapActor(all(CheckBox.class).get(0));
        // The first check box stores "false" under jumpnrun, and canStop then returns false.
        assertEquals("false", launcher.getPrefValue("jumpnrun", ""));
        assertFalse(game.canStop());
        tap(msg.get("credits"));
        // Tapping credits opens an Android OptionsDialog, not a stage actor, so it is read through
        // ShadowDialog.
        OptionsDialog dialog = (OptionsDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version :1.0", ((TextView) dialog.findViewById(R.id.versioninfo)).getText().toString());
        assertEquals("Player-ID :" + launcher.getId(), ((TextView) dialog.findViewById(R.id.playerid)).getText().toString());
    }

    @Test
    public void reopenedOptionsShowTheSavedValues() {
        tap("btn_options");
        open(OptionsScreen.class);
        tap("btn_musicon");
        run.tapActor(all(CheckBox.class).get(0));
        run.back();
        open(MenuScreen.class);
        tap("btn_options");
        open(OptionsScreen.class);
        // After the screen is reopened, each control shows the stored value: the mute button, a
        // music slider at 0, the sound slider at the stored volume, and the ticked box.
        assertNotNull(find("btn_musicmute"));
        assertEquals(0, all(Slider.class).get(0).getValue(), 0);
        assertEquals(run.activity.getSfxVolume(), all(Slider.class).get(1).getValue(), 0.01f);
        assertTrue(all(CheckBox.class).get(0).isChecked());
    }
}

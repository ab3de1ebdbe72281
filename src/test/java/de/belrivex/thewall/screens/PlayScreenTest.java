package de.belrivex.thewall.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.galderio.catapultbase.pojo.InventoryCharacter;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.pojo.Obstacle;
import com.galderio.catapultbase.pojo.Projectile;

import de.belrivex.jumpthewall.AndroidLauncher;
import de.belrivex.net.ServerComm;
import de.belrivex.run.GameRun;
import de.belrivex.server.GameServer;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.ShopRequest;
import de.belrivex.thewall.component.LooseDialog;
import de.belrivex.thewall.component.PauseDialog;
import de.belrivex.thewall.component.WantMoreDialog;
import de.belrivex.thewall.component.WinDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Small levels played on the running program: the app starts to its menu under Robolectric, a level
 * is set and the play screen started; shots go through the aim input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PlayScreenTest {
    /** Floor top at 100, a low wall at 450, the goal from 500 to 2900; time and extra fields filled in. */
    private static final String LEVEL = "{id:1,episode:1,width:3000,height:1200,time:%d,player1:{x:100,y:100},"
            + "floor:[{x:1500,y:0,width:3000,height:100,friction:0.8}],wall:{tex:orange_wall,x:450,y:130,width:40,height:60},"
            + "goal:{x:500,y:100,width:2400,reachWhat:4,reachAmount:1,goalText:1,scoreWhenReach:1000},%s}";

    private final GameServer server = new GameServer();
    private GameRun<AndroidLauncher> run;
    private TheWall game;
    private PlayScreen screen;

    @Before
    public void startToMenu() throws Exception {
        System.setProperty("thewall.server", server.start());
        run = new GameRun<>(AndroidLauncher.class);
        game = (TheWall) run.activity.getApplicationListener();
        assertTrue(run.frameUntil(() -> game.getScreen() instanceof MenuScreen, GameRun.START_FRAMES));
        for (InventoryCharacter ic : game.getInventory().sideChars) {
            ic.character = game.database.getCharacter(ic.bodyShape);
            if (ic.character.side == game.getSide())
                game.setCharacter(ic);
        }
        game.selectEpisode(1);
    }

    @After
    public void stop() {
        run.pauseStopDestroy();
        server.stop();
        System.clearProperty("thewall.server");
    }

    private Level play(int time, String fields) {
        Level level = ServerComm.getInstance().fromJson(Level.class, String.format(LEVEL, time, fields));
        game.setLevel(level);
        game.startScreen("menu");
        game.startScreen("play");
        screen = (PlayScreen) game.getScreen();
        run.frames(2);
        return level;
    }

    /** Pulls back from the loaded shot by (dx, dy) stage units, down-left for positive values, and lets go. */
    private void shoot(float dx, float dy) {
        Vector3 at = new Vector3(screen.loaded.x, screen.loaded.y, 0);
        assertTrue(screen.onTouch(at));
        screen.onDragDist(new Vector3(dx, -dy, 0));
        screen.onRelease(at);
    }

    private boolean shows(Class<?> type) {
        for (Actor a : screen.getStage().getActors())
            if (type.isInstance(a))
                return true;
        return false;
    }

    private static boolean hasText(Group group, String text) {
        for (Actor a : group.getChildren())
            if (a instanceof Label && text.contentEquals(((Label) a).getText()) || a instanceof Group && hasText((Group) a, text))
                return true;
        return false;
    }

    @Test
    public void droolianReachingTheGoalWinsAndTheWinIsSaved() {
        play(0, "allowedProjectiles:[4],free:[{id:4,amount:1}]");
        shoot(100, 100);
        assertTrue(run.frameUntil(() -> shows(WinDialog.class), 900));
        assertEquals(1000, screen.currentScore);
        Level saved = new Level();
        saved.episode = 1;
        saved.id = 1;
        assertEquals(1000, game.getGoogleServices().fill(saved).getScore());
    }

    @Test
    public void timeOutLosesAndSoDoesTheLastDroolianLost() {
        play(1, "allowedProjectiles:[4],free:[{id:4,amount:1}]");
        assertTrue(run.frameUntil(() -> shows(LooseDialog.class), 200));
        assertTrue(hasText(screen.getStage().getRoot(), game.getMsg().get("looseTextTime")));

        // The same screen plays the next level: the droolian flies out of it.
        play(0, "allowedProjectiles:[4],free:[{id:4,amount:1}]");
        shoot(300, 300);
        assertTrue(run.frameUntil(() -> shows(LooseDialog.class), 900));
        assertTrue(hasText(screen.getStage().getRoot(), game.getMsg().get("looseText")));
    }

    @Test
    public void explosionRemovesTheObstacleNearbyAndScores() {
        Level level = play(0, "free:[{id:4,amount:1}],obstacles:[{tex:blue-box,x:1000,y:140,width:80,height:80,density:1,friction:0.5,remainLife:1,score:100}]");
        Obstacle box = level.obstacles.get(0);
        // A bomb dropped 150 px beside the box explodes on the floor.
        Projectile bomb = new Projectile(screen);
        bomb.projectile = game.database.getProjectile(6);
        bomb.setTextureRegion(game.tr(bomb.projectile.tex));
        bomb.x = 1150;
        bomb.y = 400;
        screen.createBody(bomb);
        assertTrue(run.frameUntil(() -> box.body == null, 300));
        assertEquals(100, screen.currentScore);
    }

    @Test
    public void freeShotsGoFirstThenTheInventoryThenMoreIsOfferedAndBackPauses() {
        game.getInventory().addProjectile(1, 2);
        new ShopRequest(game).send(null, null);
        assertTrue(run.frameUntil(() -> game.shopData != null, 300));
        play(100, "allowedProjectiles:[1,4],free:[{id:4,amount:1},{id:1,amount:1}]");
        screen.selectProjectile(1);
        for (int left = 2; left >= 0; left--) {
            shoot(60, 60);
            assertEquals(left, game.getInventory().getAmount(1, 1));
            run.frames(80);
        }
        assertEquals(4, screen.loaded.projectile.id);
        assertTrue(shows(WantMoreDialog.class));

        run.back();
        run.back();
        assertTrue(shows(PauseDialog.class));
        float time = screen.timeLeft;
        run.frames(30);
        assertEquals(time, screen.timeLeft, 0);
    }
}

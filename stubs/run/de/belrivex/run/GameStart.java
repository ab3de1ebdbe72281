// Stands in for Android starting the app: the game server, the activity and the display under Robolectric.
// Draws frames until the menu shows, prints its texts and buttons, then finishes the activity.
package de.belrivex.run;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.jumpthewall.AndroidLauncher;
import de.belrivex.server.GameServer;
import de.belrivex.thewall.screens.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class GameStart {
    private int frame;
    private Screen shown;

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer();
        String url = server.start();
        System.setProperty("thewall.server", url); // hands the base URL to the game
        GameRun<AndroidLauncher> run = null;
        try {
            run = new GameRun<>(AndroidLauncher.class);
            Game game = (Game) run.activity.getApplicationListener();
            boolean menu = run.frameUntil(() -> {
                if (game.getScreen() != shown) {
                    shown = game.getScreen();
                    System.out.println("Frame " + frame + ": screen " + name(shown));
                }
                frame++;
                return shown instanceof MenuScreen;
            }, GameRun.START_FRAMES);
            if (menu) run.frames(120); // two seconds for the menu's entrance and first answers
            System.out.println(menu ? "The menu shows." : "No menu after " + GameRun.START_FRAMES + " frames; the screen is " + name(shown) + ".");
            if (shown instanceof StagedScreen) list(((StagedScreen) shown).getStage().getRoot(), "  ");
        } catch (Throwable t) {
            System.out.println("The start stopped " + (run == null ? "while creating the activity" : "at frame " + frame + " on screen " + name(shown)) + ":");
            t.printStackTrace(System.out);
        }
        try {
            if (run != null) run.pauseStopDestroy();
            System.out.println("Activity paused, stopped and destroyed.");
        } finally {
            server.stop();
        }
    }

    // The atlas region or texture file an image shows, which names the game's image buttons.
    private static String region(Actor a) {
        Drawable d = a instanceof Image ? ((Image) a).getDrawable() : null;
        if (!(d instanceof TextureRegionDrawable)) return "";
        TextureRegion r = ((TextureRegionDrawable) d).getRegion();
        return " " + (r instanceof AtlasRegion ? ((AtlasRegion) r).name : r.getTexture());
    }

    private static String name(Object o) {
        if (o == null) return "none";
        Class<?> c = o.getClass();
        while (c.isAnonymousClass()) c = c.getSuperclass();
        return c.getSimpleName();
    }

    // Prints the visible texts and buttons (touchable actors with listeners), indented by depth.
    private static void list(Group group, String indent) {
        for (Actor a : group.getChildren()) {
            if (!a.isVisible()) continue;
            boolean button = a.isTouchable() && a.getListeners().size > 0;
            if (button) System.out.println(indent + "button " + name(a) + (a.getName() == null ? "" : " " + a.getName()) + region(a));
            if (a instanceof Label) System.out.println(indent + "text \"" + ((Label) a).getText() + "\"");
            if (a instanceof Group) list((Group) a, button ? indent + "  " : indent);
        }
    }
}

// Stands in for the display, its render thread and the finger: starts a libGDX activity under Robolectric,
// draws its frames on the main thread and feeds touches and keys through its view.
package de.belrivex.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

public class GameRun<A extends AndroidApplication> {
    private static final long FRAME_NANOS = 16_666_667L;
    /** Frames drawn at most while the assets load at the start; loading runs in real time, frames as fast as they can (thousands a second). */
    public static final int START_FRAMES = 1_000_000;
    // The GL handed to the renderer: its strings come from the GLES20 shadow, all else is a no-op.
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? GLES20.glGetString((Integer) args[0]) : null);
    public final ActivityController<A> controller;
    public final A activity;
    private static final Field LAST_FRAME;
    static {
        try {
            LAST_FRAME = AndroidGraphics.class.getDeclaredField("lastFrameTime");
            LAST_FRAME.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
    private boolean surface;
    private volatile boolean drawing;

    public GameRun(Class<A> type) {
        this(type, null);
    }

    /** Starts the activity with the given launching intent (null: the plain launcher intent). */
    public GameRun(Class<A> type, Intent intent) {
        // A track lasts an hour of game time: Robolectric's player schedules a looping track's next
        // event twice on each loop, so the main looper's messages double with every loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // Android grants the manifest's normal permissions (internet) when the app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
    }

    private AndroidGraphics graphics() {
        return (AndroidGraphics) activity.getGraphics();
    }

    /** One frame of 1/60 s: the surface on the first one, then posted runnables, input and render; then 16 ms on the main looper. */
    public void frame() {
        if (!surface) {
            surface = true;
            Display d = activity.getWindowManager().getDefaultDisplay();
            graphics().onSurfaceCreated(GL, null);
            graphics().onSurfaceChanged(GL, d.getWidth(), d.getHeight());
        }
        // each frame lasts 1/60 s for libGDX, however fast it is drawn here
        try {
            LAST_FRAME.setLong(graphics(), System.nanoTime() - FRAME_NANOS);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        graphics().onDrawFrame(GL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Draws frames until the condition holds (true) or limit frames have passed (false). */
    public boolean frameUntil(BooleanSupplier condition, int limit) {
        for (int i = 0; i < limit; i++) {
            if (condition.getAsBoolean()) return true;
            frame();
        }
        return condition.getAsBoolean();
    }

    /** Touches down and up at screen pixels (y down) within one frame, as a quick finger does: a moving actor can't slip out from under the tap. */
    public void tap(float x, float y) {
        dispatch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** One touch event (MotionEvent.ACTION_DOWN, _MOVE or _UP) at screen pixels, then a frame. */
    public void touch(int action, float x, float y) {
        dispatch(action, x, y);
        frame();
    }

    private void dispatch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        graphics().getView().dispatchTouchEvent(e);
        e.recycle();
    }

    public void tapActor(Actor actor) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(p);
        tap(p.x, p.y);
    }

    /** Taps the topmost visible label showing text (or image of that name); false if there is none. */
    public boolean tapText(Stage stage, String text) {
        Actor a = find(stage.getRoot(), text);
        if (a != null) tapActor(a);
        return a != null;
    }

    /** Taps a gift dialog's gift through its stages, gift_tap_01 to _03; the third tap opens it. */
    public void openGift(Group dialog) {
        for (int i = 1; i <= 3; i++) tapActor(find(dialog, "gift_tap_0" + i));
    }

    /** The topmost visible label showing the text, or image showing the atlas region or data/name.png; null if none. */
    public static Actor find(Group group, String name) {
        for (int i = group.getChildren().size - 1; i >= 0; i--) {
            Actor a = group.getChildren().get(i);
            if (!a.isVisible())
                continue;
            if (a instanceof Label && name.contentEquals(((Label) a).getText()) || a instanceof Image && name.equals(region((Image) a)))
                return a;
            Actor found = a instanceof Group ? find((Group) a, name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    public static String region(Image image) {
        if (!(image.getDrawable() instanceof TextureRegionDrawable))
            return null;
        TextureRegion r = ((TextureRegionDrawable) image.getDrawable()).getRegion();
        return r instanceof AtlasRegion ? ((AtlasRegion) r).name : r.getTexture().toString().replaceAll("^data/|\\.png$", "");
    }

    /** Presses and releases the back key on the activity, then a frame. */
    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /** Finishes the activity through pause, stop and destroy; a second thread draws meanwhile, as libGDX waits for it. */
    public void pauseStopDestroy() {
        drawing = true;
        Thread t = new Thread(() -> {
            while (drawing) {
                try {
                    graphics().onDrawFrame(GL);
                } catch (RuntimeException e) {
                    // A failing render must not end the drawing pause and destroy wait for.
                    e.printStackTrace();
                }
                LockSupport.parkNanos(FRAME_NANOS);
            }
        });
        t.start();
        activity.finish();
        controller.pause().stop().destroy();
        drawing = false;
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Base screen that owns a scene2d Stage, stretched to the window at 1920x1080 in landscape or
 * 960x1600 otherwise. render clears to backgroundColor, then acts and draws the stage. Textures
 * brought in through preloadTr or localTr are recorded in resources and unloaded by onEnd. Back
 * presses pass through registered BackListeners until one returns true.
 */
package com.galderio.catapultbase.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.galderio.catapultbase.MainGame;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class StagedScreen extends ScreenAdapter {
    protected Stage stage;
    protected final MainGame game;

    protected Set<String> resources = new HashSet<>();

    protected List<BackListener> backListeners = new LinkedList<>();

    protected Color backgroundColor = new Color(0,0,0,1);

    public StagedScreen(MainGame game) {
        // Orientation is checked once, at construction; later rotation does not switch the virtual
        // size.
        if(Gdx.graphics.getWidth()>Gdx.graphics.getHeight())
            this.stage=new Stage(new StretchViewport(1920, 1080));
        else
            this.stage=new Stage(new StretchViewport(960, 1600));

        this.game = game;
    }

    public Stage getStage() {
        return this.stage;
    }


    @Override
    public void render(float delta) {
        super.render(delta);
        Gdx.gl.glClearColor(this.backgroundColor.r, this.backgroundColor.g, this.backgroundColor.b, this.backgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        getStage().act(delta);
        getStage().draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        if(getStage()!=null) {
            // true recentres the camera on the virtual area.
            getStage().getViewport().update(width, height, true);
        }
    }

    public void onEnd() {
        for(String res : resources)
            this.game.unload(res);
        this.resources.clear();
    }

    public void preloadTr(String tr) {
        String path = "data/"+tr+".png";
        if(!game.hasTr(path)) {
            // This only queues the load; the texture is not usable until the manager finishes
            // loading it.
            game.getManager().load(path, Texture.class);
            resources.add(tr);
        }
    }

    public TextureRegion localTr(String tr) {
        // loaded is read before game.tr, so textures already present are not recorded and onEnd
        // leaves them loaded.
        boolean loaded = game.hasTr(tr);
        TextureRegion result = game.tr(tr);
        if(result==null) {
            return null;
        }

        if(!loaded) {
            resources.add(tr);
        }
        return result;
    }

    public boolean onBackPressed() {
        // Iterating a copy lets a listener unregister itself during the loop without a
        // ConcurrentModificationException.
        List<BackListener> temp = new LinkedList<>(backListeners);
        // Listeners run in registration order, and the first that returns true stops the rest.
        for(BackListener bl : temp) {
            if(bl.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void registerBackListener(BackListener listener) {
        this.backListeners.add(listener);
    }

    public void unregisterBackListener(BackListener listener) {
        this.backListeners.remove(listener);
    }

    public InputProcessor getMultiplexer() {
        // Subclasses can override this to combine other processors with the stage.
        return this.stage;
    }

    public void onStart() {

    }

    public void onButtonDown(int keycode) {
        if (keycode == 6) {
            this.game.onBackPressed();
        }
    }
    public void onButtonUp(int key) {

    }

    public MainGame getGame() {
        return game;
    }

}

/*
 * Contract for a Box2D play screen. Touch, drag and release arrive as unprojected Vector3 points,
 * and bodies and projectiles are killed, removed, faded or exploded through its methods. It also
 * exposes the scene2d stage, camera, game and body list, requests effects and hints, and holds
 * shared zoom, step and resolution constants.
 */
package com.galderio.catapultbase.screens;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.pojo.Obstacle;
import com.galderio.catapultbase.pojo.Projectile;
import com.galderio.catapultbase.pojo.WorldBody;

public interface PlayScreenInterface {
    public static final float DEFAULTZOOM = 1.1f;

    /**
     * Fixed simulation step of 1/45 s, about 0.0222 s per step.
     */
    public static final float TIME_STEP = 1 / 45f;
    public static final float WORLD_RESO = 50;


    public Stage getStage();

    public MainGame getGame();

    public Camera getCamera();

    /**
     * Returns a boolean, unlike onRelease and onDrag, so callers can tell whether the touch was
     * taken.
     */
    public boolean onTouch(Vector3 unproject);

    public void onRelease(Vector3 unproject);

    public void onDrag(Vector3 unproject);

    public void killBody(Body body);

    public float getDroolSpeed();

    public void stopDragging();

    public void tomato(float x, float y, float dragDistance);

    public void onDragDist(Vector3 unproject);

    public void displayHint(int hintIndex);

    public void reachGoal(Projectile projectile, Body body);

    public void addEffect(String s, float x, float y, float z);
    /**
     * Same as the four-argument overload but without a z coordinate.
     */
    public void addEffect(String s, float x, float y);

    public void removeObstacle(Obstacle obstacle, Body body, boolean collision);

    public Array<Body> getBodies();

    public void stopTrajectory(Projectile projectile);

    public void explode(int level, float x, float y, float vx, float vy);

    public void kill(Projectile projectile);

    public void die(Body body, Projectile projectile, WorldBody userData);

    public void drawBackgroundEffects(SpriteBatch batch);

    public void setClimbMode(boolean isClimbing, Body body);

    public void fadeObject(WorldBody worldBodyComponent, Body body);

    public void runOnAction(Runnable runnable);

    public boolean runLeft();

    public boolean runRight();

}

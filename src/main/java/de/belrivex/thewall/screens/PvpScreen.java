/*
 * Runs a two-player match: a PlayScreen variant with a second, flipped catapult driven by a
 * MultiplayerManager. setManager has to be called before onStart, render or a shot, because they
 * use manager without a null check. Local shots and aim go out through the manager. Each render
 * frame reads the opponent's x, angle and projectile id from it, places the second catapult as a
 * mirror image across the wall and keeps a loaded projectile in its bucket. opponentFire then
 * launches that projectile with a mirrored force vector. The back button first asks the back
 * listeners, and only if none consumes it does it leave for "pvpselect".
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.galderio.catapultbase.communication.multiplayer.MultiplayerManager;
import com.galderio.catapultbase.pojo.Catapult;
import com.galderio.catapultbase.pojo.ISim3DObject;
import com.galderio.catapultbase.pojo.Projectile;
import com.galderio.catapultbase.screens.BackListener;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.component.DroolDisplay;

import java.util.LinkedList;
import java.util.List;

public class PvpScreen extends PlayScreen {

    private MultiplayerManager manager;
    /**
     * Negates x and keeps y. Vector2.mul(mirrorX) turns (3, 4) into (-3, 4), so opponent shots fly
     * leftwards.
     */
    protected Matrix3 mirrorX = new Matrix3(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 0});
    protected Projectile oppoProjectile;

    private final DroolDisplay droolDisplayOppo;

    public PvpScreen(TheWall game) {
        super(game);
        allowSpecials = false;

        droolDisplayOppo = new DroolDisplay(game);
        // The opponent's display is flipped and placed at the top left, while the local one moves
        // to the top right.
        droolDisplayOppo.flip();
    }

    public void setManager(MultiplayerManager manager) {
        this.manager = manager;
    }

    public MultiplayerManager getManager() {
        return manager;
    }

    @Override
    public void doShoot(float force, float angle) {
        super.doShoot(force, angle);
        // Sends the force, the angle and the id of the projectile just shot. selectedProjectile
        // has to be non-null after super.doShoot returns.
        manager.sendShoot(force, selectedProjectile.id, angle);
    }

    @Override
    public void publishAngle() {
        super.publishAngle();
        if (selectedProjectile != null) {
            // The aim radius is sent divided by 300, so a radius of 150 goes out as 0.5, together
            // with weapon1's x and the selected projectile's id.
            manager.sendAngle(aiCircle.radius / 300f, weapon1.getX(), selectedProjectile.id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        weapon2 = new Catapult(getGame());
        weapon2.setPosition(getGame().getLevel().player2.x, getGame().getLevel().player2.y);
        weapon2.setType(getGame().getSelectedWeapon());
        weapon2.setFlip(true);
        foodDisplay.remove();
        scoreDisplay.remove();
        weaponSelector.setCenter(weaponSelector.getCenterX() + 50, weaponSelector.getCenterY());
        projectilePopup.setPosition(projectilePopup.getX() + 50, projectilePopup.getY());
        droolDisplayOppo.setPosition(30, stage.getHeight() - 150);
        droolDisplay.setPosition(stage.getWidth() - droolDisplay.getWidth() - 50,
                stage.getHeight() - 150);
        // Each display is topped up to at least three with add(1) before remove(0); a display
        // already holding three or more gets no adds.
        while (droolDisplay.getCount() < 3) {
            droolDisplay.add(1);
        }
        droolDisplay.remove(0);
        while (droolDisplayOppo.getCount() < 3) {
            droolDisplayOppo.add(1);
        }
        droolDisplayOppo.remove(0);
        stage.addActor(droolDisplayOppo);

        // Static body for player 1's catapult
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;
        float px = weapon1.x;
        float py = weapon1.y + 30;
        float cX = ConvertToBox(px + (weapon1.getWidth() / 2));
        float cY = ConvertToBox(py + (weapon1.getHeight() / 2));
        bd.position.set(cX, cY);
        bd.fixedRotation = true;
        bd.angularDamping = 0;

        Body body = world.createBody(bd);
        addFixture(body, weapon1, 0, 0, (weapon1.getWidth() / 2));
        weapon1.body = body;
        body.setUserData(weapon1);
        weapon1.setPosition(weapon1.getX(), weapon1.getY());

        // Static body for player 2's catapult
        bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;
        px = weapon2.x;
        py = weapon2.y + 30;
        cX = ConvertToBox(px + (weapon2.getWidth() / 2));
        cY = ConvertToBox(py + (weapon2.getHeight() / 2));
        bd.position.set(cX, cY);
        bd.fixedRotation = true;
        bd.angularDamping = 0;

        body = world.createBody(bd);
        addFixture(body, weapon2, 0, 0, (weapon2.getWidth() / 2));
        weapon2.body = body;
        body.setUserData(weapon2);
        weapon2.setPosition(weapon2.getX(), weapon2.getY());
    }

    @Override
    protected void drawPlayerShadows(SpriteBatch batch) {
        // Draws a shadow for each player only when the level and that player's entry both exist.
        // It is 20 high and starts 50 left of the catapult, 10 below the player's y.
        if (getGame().getLevel() != null && getGame().getLevel().player1 != null) {
            batch.draw(shadowEngine.floorShadow, weapon1.x - 50,
                    getGame().getLevel().player1.y - 10,
                    weapon1.getWidth(), 20);
        }
        if (getGame().getLevel() != null && getGame().getLevel().player2 != null) {
            batch.draw(shadowEngine.floorShadow, weapon2.x - 50,
                    getGame().getLevel().player2.y - 10,
                    weapon2.getWidth(), 20);
        }
    }

    @Override
    protected void addWeapons(List<ISim3DObject> sorted) {
        sorted.add(weapon1);
        sorted.add(weapon2);
    }

    @Override
    public void render(float delta) {

        // mirror the opponent's position across the wall
        weapon2.setPosition(game.getLevel().wall.x * 2 - manager.getOppoXpos() - weapon2.getWidth(), weapon2.getY());
        weapon2.act(delta);
        weapon2.setStrength(manager.getOppoAngle());

        // A positive projectile id that differs from the one held, or any positive id when none is
        // held, builds a fresh projectile in the loaded state. An id of zero or less builds
        // nothing.
        if ((oppoProjectile == null || oppoProjectile.projectile.id != manager.getOppoProjectile())
                && manager.getOppoProjectile() > 0) {
            oppoProjectile = new Projectile(this);

            oppoProjectile.x = weapon2.x + 89;
            oppoProjectile.y = weapon2.y + 312 - 104;
            oppoProjectile.projectile = getGame().database.getProjectile(manager.getOppoProjectile());
            oppoProjectile.setTextureRegion(game.tr(oppoProjectile.projectile.tex));
            oppoProjectile.action = "loaded";
            oppoProjectile.isPvpOpponent = true;
        }

        float rot = weapon2.getRotation();
        weapon2.setRotation(0f);
        Vector2 vec = new Vector2();
        vec.x = weapon2.x + 189;
        vec.y = weapon2.y + 280;
        weapon2.calculateProjectilePosition(vec);
        weapon2.setRotation(rot);

        super.render(delta);
    }

    @Override
    protected void drawWeapon2(SpriteBatch batch) {
        // Only a projectile still in the "loaded" state is drawn. After a launch the field is
        // nulled, and the next render builds a new loaded one for the current id.
        if (oppoProjectile != null && "loaded".equals(oppoProjectile.action)) {
            weapon2.calculateProjectilePosition(oppoProjectile);

            // Centres the sprite horizontally on the projectile's x, draws it 36 below its y, and
            // rotates it about its centre.
            batch.draw(oppoProjectile.getTextureRegion(),
                    oppoProjectile.x - (oppoProjectile.getTextureRegion().getRegionWidth() / 2),
                    oppoProjectile.y - 36,
                    oppoProjectile.getTextureRegion().getRegionWidth() / 2,
                    oppoProjectile.getTextureRegion().getRegionHeight() / 2,
                    oppoProjectile.getTextureRegion().getRegionWidth(),
                    oppoProjectile.getTextureRegion().getRegionHeight(),
                    1, 1, oppoProjectile.rotation);
        }
    }

    /**
     * With force 10 and angle 60 the launch vector is about (5, 8.66), and mirrorX mirrors it to
     * (-5, 8.66).
     */
    public void opponentFire(float force) {
        weapon2.startAnimation();
        final Vector2 tmpVec = new Vector2();
        tmpVec.x = 1;
        tmpVec.y = 0;
        // Gives the vector its length first; setAngle then turns it to the opponent's angle in
        // degrees without changing that length.
        tmpVec.setLength(force);
        tmpVec.setAngle(manager.getOppoAngle());
        tmpVec.mul(mirrorX);

        if (weapon2.shootSound > 0) {
            game.playSound(weapon2.shootSound);
        }

        // Runs on the stage's action queue, not at once. Any exception is logged and swallowed, so
        // a failed launch does not throw out of the stage update.
        Runnable term = new Runnable() {

            @Override
            public void run() {
                try {
                    Projectile shot = new Projectile(PvpScreen.this);
                    // Set from the level's player2 position, then replaced by weapon2's drawn,
                    // mirrored spot in calculateProjectilePosition.
                    shot.x = getGame().getLevel().player2.x + 189;
                    shot.y = getGame().getLevel().player2.y + 280;
                    shot.aired = true;
                    shot.action = "jump";
                    weapon2.calculateProjectilePosition(shot);
                    shot.projectile = getGame().database.getProjectile(manager.getOppoProjectile());
                    shot.setTextureRegion(game.tr(shot.projectile.tex));
                    oppoProjectile = shot;

                    Body body = createBody(shot);
                    oppoProjectile.body = body;
                    body.setUserData(oppoProjectile);

                    if (TheWall.doDebug) {
                        Gdx.app.log("THEWALL", "Oppo Fired with " + tmpVec);
                    }
                    body.applyForceToCenter(tmpVec, true);
                    oppoProjectile.start();
                    // The launched shot stays reachable through its body's user data; nulling the
                    // field lets render build the next loaded projectile.
                    oppoProjectile = null;
                } catch (Exception e) {
                    Gdx.app.log("THEWALL", e.getMessage(), e);
                }
            }
        };

        // The shot launches 0.25 seconds after this call, and input returns to the multiplexer one
        // second after that.
        stage.addAction(Actions.sequence(
                Actions.delay(0.25f, Actions.run(term)),
                Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                Gdx.input.setInputProcessor(getMultiplexer());
            }
        }))));
    }

    @Override
    public boolean onBackPressed() {
        // Iterates over a copy so a listener can remove itself from backListeners during the loop.
        // The first one that returns true consumes the press, and this method returns true either
        // way.
        for (BackListener listener : new LinkedList<BackListener>(backListeners)) {
            if (listener.onBackPressed()) {
                return true;
            }
        }
        getGame().fadeThenEnd(this, "pvpselect");
        return true;
    }
}

/*
 * Game object for a launched projectile whose behaviour depends on a string `action` state and on
 * its `projectile` definition's id, sleepAction, hitAction, animation and sounds. `hit` reacts to
 * contacts with floors, walls and obstacles: it changes `action`, queues a `nextAction`, or calls
 * back into the play screen to kill, explode, add effects or reach the goal. `sleep` decides what
 * happens when the body comes to rest: it fades, starts running, or explodes. `act` advances
 * `aniTimer`, performs any queued action once, removes the object when it leaves the level, and
 * times the flash and autoexplode states. `getTextureRegion` and `draw` then choose and place the
 * frame from the same action and direction state.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Projectile extends WorldBody {

    /**
     * Numeric identifier of this instance; the per-type behaviour checks use `projectile.id`
     * instead.
     */
    public int id;
    public PhysicProjectile projectile;
    public boolean sleeping = false;
    public String action = "";
    public Vector2 speed = new Vector2();
    public boolean isAnimating = true;
    public boolean aired = true;
    public boolean auto = false;
    /**
     * When above zero, `draw` clips the sprite so that only the part above this y is shown.
     */
    protected float cutY = 0;
    /**
     * Facing sign, 1 or -1. Only `setSpeed` updates it, and a speed of zero keeps the previous
     * facing.
     */
    protected float direction = 1;
    public boolean isRemoved = false;
    /**
     * Movement queued by `hit` and applied once at the start of the next `act`, then cleared.
     */
    public NextAction nextAction;
    public boolean isPvpOpponent = false;
    /**
     * Scissor rectangle reused by every `draw` that clips at `cutY`.
     */
    Rectangle scissors = new Rectangle();
    /**
     * Seconds spent in the current animation state; it is reset to 0 whenever `action` changes to
     * a timed state.
     */
    private float aniTimer;
    protected PlayScreenInterface screen;

    /**
     * Seconds the flash state lasts before `act` switches the projectile back to running.
     */
    private static final float FLASH_TIME = 3f;

    public Projectile(PlayScreenInterface play) {
        screen = play;
    }

    /**
     * Handles a contact between this projectile's body and `opponent`. Several independent blocks
     * follow, and some of them return early and skip the hit effect, explosion and end sound at
     * the bottom.
     */
    public void hit(PlayScreenInterface playScreen, Body body, Body opponent, float force) {
        super.hit(playScreen, body, opponent, force);

        this.screen = playScreen;
        if (this.body == null) this.body = body;
        WorldBody obs = null;

        screen.stopTrajectory(this);
        if (opponent.getUserData() != null) {
            obs = (WorldBody) opponent.getUserData();
            // The projectile is grounded only when the floor's y lies below its bottom edge, i.e.
            // it has landed on top of that floor.
            if (obs instanceof Floor && obs.y < getBottomY()) {
                aired = false;
            }
        }
        // Climbing ends on contact with any floor, or with an obstacle that is not climb-through
        // and whose texture is set and does not contain "ladder". An obstacle with a null texture
        // does not stop the climb.
        if ("climb".equals(action) && obs != null &&
                ((obs instanceof Obstacle && !((Obstacle) obs).climbThrough && obs.tex != null &&
                        !obs.tex.contains("ladder")) || obs instanceof Floor)) {
            Gdx.app.log(MainGame.TAG, "hitting " + obs);

            stopClimb();
        }
        // An airborne projectile with id 4 switches to the falling animation, unless it is fading
        // or running.
        if (!"fade".equals(action) && !"run".equals(action) && aired && projectile.id == 4) {
            action = "fall";
        }
        if ((projectile.id == 4 || projectile.id == 1) && obs != null && obs instanceof Obstacle) {
            Obstacle ob = (Obstacle) obs;
            if ("die".equals(ob.contactAction) || "bird".equals(ob.tex)) {
                // The splash is offset by half the projectile width: to the left when the
                // projectile is left of the obstacle's x, otherwise to the right.
                screen.addEffect("splash", (x < obs.x ? x - projectile.width / 2 : x + projectile.width / 2), y);
                if (aired && projectile.id == 4 && !"fade".equals(action) && !"run".equals(action) && !"die".equals(action)) {
                    action = "fall";
                }
            }
        }

        if (projectile.id == 4 && !"die".equals(action) && obs != null && obs instanceof Obstacle) {
            Obstacle ob = (Obstacle) obs;
            if ("die".equals(ob.contactAction)) {
                // A kill obstacle that is itself dizzy does not kill. Execution then falls through
                // to the common hit handling below.
                if (!"dizzy".equals(ob.action)) {
                    screen.die(body, this, obs);
                    return;
                }
            } else if ("catch".equals(ob.contactAction)) {
                screen.reachGoal(this, this.body);
                return;
            } else if ("flash".equals(ob.contactAction) && projectile.id == 4) {
                action = "flash";
                aniTimer = 0;
                screen.getGame().playSound(12);
            } else if ("jump".equals(ob.contactAction)) {
                // The jump target is the obstacle's x and its top edge (y plus half the height),
                // both converted to physics units with WORLD_RESO. Textures ending in "_02" also
                // make the jump higher.
                float jx = ob.x / PlayScreenInterface.WORLD_RESO, jy = (obs.y + ob.height / 2) / PlayScreenInterface.WORLD_RESO;
                nextAction = new JumpAction(jx, jy);
                ((JumpAction) nextAction).wider();
                if (obs.tex.endsWith("_02")) ((JumpAction) nextAction).higher();
            } else if ("climb".equals(ob.contactAction) || "turn".equals(ob.contactAction)) {

                // The obstacle rectangle is rotated about its corner, and the loop below takes the
                // axis-aligned extent of the four corners. For example, width 100, height 20 and
                // rotation 90 give w = 20 and h = 100.
                float[] polyverts = new float[]{0, 0, 0, ob.height, ob.width, ob.height, ob.width, 0};
                Polygon poly = new Polygon(polyverts);
                poly.rotate(obs.rotation);

                float w = ob.width, h = ob.height;
                float[] verts = poly.getTransformedVertices();

                float maxY = 0;
                float maxX = 0;
                for (int v = 0; v < 4; v++) {
                    if (verts[v * 2] < w) w = verts[v * 2];
                    if (verts[v * 2] > maxX) maxX = verts[v * 2];
                    if (verts[v * 2 + 1] < h) h = verts[v * 2 + 1];
                    if (verts[v * 2 + 1] > maxY) maxY = verts[v * 2 + 1];
                }
                w = maxX - w;
                h = maxY - h;


                // Vertical gap between the obstacle's top (using the rotated height) and the
                // projectile's bottom edge.
                float my = ob.y + h / 2 - (y - projectile.height / 2);
                // Steps a running projectile up onto the obstacle. This requires that its centre
                // is above the obstacle top, its bottom is below the top, it is rising slower than
                // 20, and it is horizontally beside the obstacle rather than over it.
                if (y >= obs.y + h / 2 && body.getLinearVelocity().y < 20 && y - projectile.height / 2 < obs.y + h / 2 &&
                        ((x < obs.x - w / 2 || x > obs.x + w / 2) && "run".equals(action))) {

                    // The shift is 0.5 units towards the obstacle, plus the gap converted at 50
                    // pixels per unit.
                    float wx = body.getPosition().x + (x < obs.x ? 0.5f : -0.5f), wy = body.getPosition().y + my / PlayScreenInterface.WORLD_RESO;
                    nextAction = new ReposAction(wx, wy);
                } else if ("turn".equals(ob.contactAction) && getBottomY() < obs.y) {
                    setSpeed(-speed.x);
                }

            }
        } else if ("run".equals(projectile.sleepAction) && "run".equals(action) && obs != null && obs instanceof Wall) {
            setSpeed(-speed.x);
        } else if (projectile.id == 4 && obs instanceof Wall) {
            // The wall-hit animation plays only when the projectile's centre is below the wall top
            // (wall bottom plus its height).
            if (y < obs.getBottomY() + ((Wall) obs).height) {
                action = "hitwall";
                aniTimer = 0;
            }
        } else if (projectile.id == 4 && obs instanceof Floor && "hitwall".equals(action)) {
            action = "stand";
        }

        if (projectile.hitAnimation != null && !"".equals(projectile.hitAnimation) && !"none".equals(projectile.hitAnimation)) {
            // The "tomato" effect is placed at the projectile's bottom edge; other effects are
            // placed at its centre.
            if ("tomato".equals(projectile.hitAnimation))
                screen.addEffect(projectile.hitAnimation, x, y - projectile.height / 2);
            else screen.addEffect(projectile.hitAnimation, x, y);
        }

        if (projectile.hitAction.equals("explode")) {
            // Ids 2 and 11 are removed without the generic explosion. Id 11 plays sound 16, and id
            // 2 calls `tomato` with 3 at the body position.
            if (projectile.id == 2 || projectile.id == 11) {
                screen.killBody(body);
                if (projectile.id == 11) screen.getGame().playSound(16);
                if (projectile.id == 2)
                    screen.tomato(3, body.getPosition().x, body.getPosition().y);
            } else {
                screen.getGame().playExplosion();
                screen.addEffect("explosion", x, y);
                screen.killBody(body);
                screen.explode(40, 5, 800, body.getPosition().x, body.getPosition().y);
            }
        }
        // A projectile that rests by running but is not running or fading stops animating once it
        // touches a floor.
        if ("run".equals(projectile.sleepAction) && !"run".equals(action) && !"fade".equals(action) && obs instanceof Floor) {
            isAnimating = false;
        }
        if (projectile.endSound > 0) screen.getGame().playSound(projectile.endSound);
    }

    /**
     * Leaves the climb state: it clears vertical speed and body velocity and restores normal
     * gravity scale.
     */
    public void stopClimb() {
        action = "";
        speed.y = 0;
        body.setLinearVelocity(0, 0);
        body.setGravityScale(1f);
    }

    /**
     * Called when the body comes to rest. The reaction depends on `projectile.sleepAction` and on
     * which side of the level wall the projectile stopped.
     */
    public void sleep(PlayScreenInterface playScreen, Body body) {
        // A jumping id 4 projectile ignores sleep entirely, and the superclass sleep is skipped
        // too.
        if ("jump".equals(action) && projectile != null && projectile.id == 4) return;

        super.sleep(playScreen, body);
        if ("flash".equals(action)) return;
        if (playScreen.getGame().getLevel() == null || playScreen.getGame().getLevel().wall == null)
            return;

        // `&&` binds tighter than `||`, so `!auto` only guards the run case. A "fade" sleepAction
        // always fades, and a runner fades only when it stopped left of the wall and is not auto.
        if ("fade".equals(projectile.sleepAction) || ("run".equals(projectile.sleepAction) && x < playScreen.getGame().getLevel().wall.x) && !auto) {
            playScreen.fadeObject(this, body);
            playScreen.getGame().playMexiLost();
        } else if ("run".equals(projectile.sleepAction) && x >= playScreen.getGame().getLevel().wall.x && !"run".equals(action) && !"jump".equals(action) && !"fade".equals(action)) {
            action = "run";
            isAnimating = true;
            aniTimer = 0;
            if (speed.x == 0) {
                if (!screen.getGame().canStop() ) {
                    // When the game does not allow stopping, the run direction comes from the sign
                    // of `goalText` and from which half of the goal the projectile is on. For
                    // example, with goalText 1 and x left of the goal centre, the speed becomes
                    // +getDroolSpeed(); right of the centre, it becomes negative.
                    float dir = playScreen.getGame().getLevel().goal.goalText > 0 ? 1 : -1;
                    if (x < playScreen.getGame().getLevel().goal.x + playScreen.getGame().getLevel().goal.width / 2)
                        setSpeed(dir * screen.getDroolSpeed());
                    else setSpeed(dir * -screen.getDroolSpeed());
                }
                // Hint -2 is shown only for id 4, level ids below 3, and episodes whose id ends in
                // 01 modulo 100.
                if (projectile != null && projectile.id == 4 && screen.getGame().getLevel() != null &&
                        screen.getGame().getLevel().id < 3 && screen.getGame().getEpisode() != null &&
                        screen.getGame().getEpisode().id % 100 == 1) {
                    screen.displayHint(-2);
                }
            }
        } else if ("explode".equals(projectile.sleepAction)) {
            playScreen.getGame().playExplosion();
            playScreen.addEffect("explosion", x, y);
            playScreen.killBody(body);
            playScreen.explode(40, 5, 800, body.getPosition().x, body.getPosition().y);
        }
    }

    @Override
    public void act(float delta) {
        // Per-frame update. Everything after this returns early until a body exists.
        super.act(delta);
        if (body == null) return;

        // The queued action is applied here, outside `hit`, and cleared so that it runs exactly
        // once.
        if (nextAction != null) {
            nextAction.perform(this, body);
            nextAction = null;
        }

        aniTimer += delta;

        // The projectile is removed once it passes the level width or goes more than 50 units left
        // of zero. Id 4 also plays the lost sound and hint 6.
        if ((screen.getGame().getLevel() != null && x > screen.getGame().getLevel().width) || x < -50) {
            screen.kill(this);
            if (projectile.id == 4) {
                screen.getGame().playMexiLost();
                screen.displayHint(6);
            }
            return;
        }

        // After FLASH_TIME seconds the flash ends: the body is reactivated, the projectile resumes
        // running, and a small upward impulse starts it moving.
        if ("flash".equals(action) && aniTimer > FLASH_TIME) {
            action = "run";
            aniTimer = 0;
            isAnimating = true;
            sleeping = false;
            body.setActive(true);
            body.applyLinearImpulse(0, 1, 0, 0, true);
        }
        // The autoexplode state set by `start` detonates once `aniTimer` reaches 10 seconds.
        if ("autoexplode".equals(action) && aniTimer >= 10) {
            screen.getGame().playExplosion();
            screen.addEffect("explosion", x, y);
            screen.killBody(body);
            screen.explode(40, 5, 800, body.getPosition().x, body.getPosition().y);
        } else if ("run".equals(action) || "fade".equals(action) || "jump".equals(action)) {
            // Moving states keep the body awake so it cannot go to sleep while running.
            if (!body.isAwake()) {
                body.setAwake(true);
            }
            if (!"fade".equals(action)) {
                // The goal is reached only while x is strictly inside the goal's horizontal span.
                // Switching to "fade" stops this check from repeating.
                if (screen.getGame().getLevel() != null && x > screen.getGame().getLevel().goal.x && x < screen.getGame().getLevel().goal.x + screen.getGame().getLevel().goal.width) {
                    screen.reachGoal(this, body);
                    action = "fade";
                }
            } else if ("fade".equals(action)) {
                // While fading, speed.x is pushed toward zero at 400 per second from either sign.
                if (speed.x > 0) {
                    speed.x -= delta * 400;
                } else speed.x += delta * 400;
            }
        } else if ("hitwall".equals(action)) {
            isAnimating = true;
        }
        // The screen's climb mode is updated every frame for id 4, following whether this
        // projectile is climbing.
        if (projectile.id == 4) screen.setClimbMode("climb".equals(action), body); // drool climb
    }

    public TextureRegion getTextureRegion() {
        // Id 4 checks fixed-action animations first, then moving animations when `isAnimating` is
        // set. It falls back to the first flying frame otherwise. Other ids use the superclass
        // region.
        if (projectile.id == 4) {
            if ("climb".equals(action)) return screen.getGame().updown.getKeyFrame(aniTimer);
            else if ("fall".equals(action)) return screen.getGame().droolfall.getKeyFrame(aniTimer);
            else if ("fade".equals(action)) return screen.getGame().droolhit.getKeyFrame(aniTimer);
            else if ("flash".equals(action)) return screen.getGame().mexiflash.getKeyFrame(aniTimer);
            else if ("stand".equals(action)) return screen.getGame().slidedown.getKeyFrame(0);
            if (isAnimating) {
                // With no body yet, a single fixed walk frame at time 0.2 is shown.
                if (body == null) return screen.getGame().mexiwalk.getKeyFrame(0.2f);
                if ("run".equals(action) || "fade".equals(action)) {
                    // The walk animation freezes on one frame when no speed is requested and
                    // horizontal velocity is within ±1. Note that `getSpeed` may itself change the
                    // stored speed.
                    if (getSpeed() == 0 && body.getLinearVelocity().x < 1 && body.getLinearVelocity().x > -1) return screen.getGame().mexiwalk.getKeyFrame(0.2f);
                    else return screen.getGame().mexiwalk.getKeyFrame(aniTimer);
                } else if ("jump".equals(action)) return screen.getGame().mexijumpu.getKeyFrame(aniTimer);
                else if ("hitwall".equals(action)) {
                    // A wall hit shows the clash animation for its first 0.33 seconds, then the
                    // slide-down animation.
                    if (aniTimer < 0.33f) return screen.getGame().clashwall.getKeyFrame(aniTimer);
                    else return screen.getGame().slidedown.getKeyFrame(aniTimer);
                } else return screen.getGame().mexiflya.getKeyFrame(aniTimer);
            } else return screen.getGame().mexiflya.getKeyFrame(0);

        } else return super.getTextureRegion();
    }


    /**
     * Prepares the projectile for launch: it restarts the animation clock, arms id 10 to
     * autoexplode, and plays the start sound when one is set.
     */
    public void start() {
        aniTimer = 0;
        isAnimating = true;
        if ("jump".equals(action)) aired = true;
        if (projectile.id == 10) action = "autoexplode";
        if (projectile.startSound > 0) screen.getGame().playSound(projectile.startSound);
    }

    public boolean isInAir() {
        return aired;
    }

    /**
     * Draws background effects, then this projectile's frame. It mirrors the frame when facing
     * left and optionally clips at `cutY`.
     */
    public void draw(SpriteBatch batch, PlayScreenInterface screen, float delta) {
        this.screen.drawBackgroundEffects(batch);

        // clip everything below cutY
        if (cutY > 0) {
            // Flushing before pushing the scissor keeps sprites batched earlier from being
            // clipped, and flushing before the pop applies the clip to this sprite.
            batch.flush();
            // The visible area starts at `cutY` and extends 3000 wide and 1000 high from x 0.
            Rectangle clipBounds = new Rectangle(0, cutY, 3000, 1000);

            ScissorStack.calculateScissors(this.screen.getCamera(), batch.getTransformMatrix(), clipBounds, scissors);

            ScissorStack.pushScissors(scissors);
        }

        float drawY = this.y - getTextureRegion().getRegionHeight() / 2;
        // Id 4 is drawn 12 units higher than the vertical centring would place it.
        if (projectile.id == 4) drawY += 12;
        // The falling frame is drawn 80 below the centre instead of at `drawY`.
        if ("fall".equals(action) && projectile.id == 4) {
            if (this.screen.getGame().getLevel() != null && direction < 0) {
                // Mirroring uses a negative width with x shifted by one region width. For example,
                // with width 60 and x 200, drawing starts at 230 with width -60, covering 170 to
                // 230 like the unflipped frame.
                batch.draw(getTextureRegion(), getTextureRegion().getRegionWidth() + x - getTextureRegion().getRegionWidth() / 2, this.y - 80, -getTextureRegion().getRegionWidth() / 2, getTextureRegion().getRegionHeight() / 2, -getTextureRegion().getRegionWidth(), getTextureRegion().getRegionHeight(), 1, 1, rotation);
            } else
                batch.draw(getTextureRegion(), x - getTextureRegion().getRegionWidth() / 2, this.y - 80, getTextureRegion().getRegionWidth() / 2, getTextureRegion().getRegionHeight() / 2, getTextureRegion().getRegionWidth(), getTextureRegion().getRegionHeight(), 1, 1, rotation);
        } else if ("run".equals(action) && direction < 0) {
            batch.draw(getTextureRegion(), getTextureRegion().getRegionWidth() + x - getTextureRegion().getRegionWidth() / 2, drawY, -getTextureRegion().getRegionWidth() / 2, getTextureRegion().getRegionHeight() / 2, -getTextureRegion().getRegionWidth(), getTextureRegion().getRegionHeight(), 1, 1, rotation);
        } else if ("hitwall".equals(action) && this.screen.getGame().getLevel() != null && x > this.screen.getGame().getLevel().wall.getLeftX()) {
            batch.draw(getTextureRegion(), getTextureRegion().getRegionWidth() + x - getTextureRegion().getRegionWidth() / 2, drawY, -getTextureRegion().getRegionWidth() / 2, getTextureRegion().getRegionHeight() / 2, -getTextureRegion().getRegionWidth(), getTextureRegion().getRegionHeight(), 1, 1, rotation);
        } else if (this.screen.getGame().getLevel() != null && direction < 0) {
            batch.draw(getTextureRegion(), getTextureRegion().getRegionWidth() + x - getTextureRegion().getRegionWidth() / 2, drawY, -getTextureRegion().getRegionWidth() / 2, getTextureRegion().getRegionHeight() / 2, -getTextureRegion().getRegionWidth(), getTextureRegion().getRegionHeight(), 1, 1, rotation);
        } else
            batch.draw(getTextureRegion(), x - getTextureRegion().getRegionWidth() / 2, drawY, getTextureRegion().getRegionWidth() / 2, getTextureRegion().getRegionHeight() / 2, getTextureRegion().getRegionWidth(), getTextureRegion().getRegionHeight(), 1, 1, rotation);

        if (cutY > 0) {
            batch.flush();
            ScissorStack.popScissors();
        }
    }

    /**
     * Matches the x where `draw` starts a mirrored running frame: the right edge, x plus half the
     * width.
     */
    public float getLeftX() {
        if ("run".equals(action) && direction < 0)
            return getTextureRegion().getRegionWidth() + x - getTextureRegion().getRegionWidth() / 2;
        else return x - getTextureRegion().getRegionWidth() / 2;
    }

    public float getBottomY() {
        return y - getTextureRegion().getRegionHeight() / 2;
    }

    /**
     * Climbing projectiles get a lower z than others.
     */
    public float getZ() {
        if ("climb".equals(action)) return -1;
        return 0;
    }

    /**
     * Input handler for id 4 only. A climber leaves the ladder running right, and a runner moving
     * left turns around. Other states are ignored.
     */
    public void changeToRight() {
        if (projectile.id != 4) return;

        if ("climb".equals(action)) {
            action = "run";
            speed.y = 0;
            setSpeed(screen.getDroolSpeed());
        } else {
            if (!"run".equals(action)) return;
            if (speed.x < 0) setSpeed(-speed.x);
        }
    }

    /**
     * Mirror of `changeToRight`: a climber leaves running left, and a runner moving right
     * reverses.
     */
    public void changeToLeft() {
        if (projectile.id != 4) return;
        if ("climb".equals(action)) {
            action = "run";
            speed.y = 0;
            setSpeed(-screen.getDroolSpeed());
        } else {
            if (!"run".equals(action)) return;
            if (speed.x > 0) setSpeed(-speed.x);
        }
    }

    /**
     * Sets the horizontal speed and updates the facing; a speed of zero leaves the facing
     * unchanged.
     */
    public void setSpeed(float x) {
        speed.x = x;
        if (x > 0) direction = 1;
        else if (x < 0) direction = -1;
    }

    /**
     * When the game allows stopping, id 4's speed follows the run-left/run-right input and is
     * stored through `setSpeed`. With neither input pressed it returns 0 but keeps the stored
     * speed.
     */
    public float getSpeed() {
        if (projectile.id == 4 && screen.getGame().canStop()) {
            if (screen.runLeft()) setSpeed(-screen.getDroolSpeed());
            else if (screen.runRight()) setSpeed(screen.getDroolSpeed());
            else {
                return 0f;
            }
        }
        return speed.x;
    }

    /**
     * Starts climbing up only from the run state. It sets vertical speed to 400 and moves the body
     * horizontally to `jx`, keeping its y and angle.
     */
    public void climbUp(float jx) {
        if (!"run".equals(action)) return;
        setSpeed(0);
        speed.y = 400;
        action = "climb";
        body.setTransform(jx, this.body.getPosition().y, body.getAngle());
    }

    /**
     * Same as `climbUp`, but with vertical speed -400.
     */
    public void climbDown(float jx) {
        if (!"run".equals(action)) return;
        setSpeed(0);
        speed.y = -400;
        action = "climb";
        body.setTransform(jx, this.body.getPosition().y, body.getAngle());

    }
}

/*
 * Runs a Box2D-backed game object whose behaviour is a string state machine in action, with
 * branches chosen by tex (bird, dog, police, crab, toxic waste bins, and plain objects). Contacts
 * arrive through hit, which picks dizziness, eating, biting, falling or loss of life from what was
 * struck. Each frame act advances timers, detects a stuck body, scans the screen's bodies for
 * projectiles to chase, and picks animation frames. worldStep turns speed into horizontal body
 * velocity, and draw renders the chosen frame, mirroring it for direction and clipping it above
 * cutY. init sets the screen that hit, act and draw all dereference, and records the spawn x that
 * the return state walks back to.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Obstacle extends WorldBody {

    public PlayScreenInterface screen;
    /**
     * Seconds spent in the current animation; most state changes reset it so frames restart and
     * timed states (eat, dizzy, buried, bite, hit) measure from their start.
     */
    public float aniTimer;
    /**
     * Current state; act, draw and hit all branch on it, and an empty value is treated like
     * "idle".
     */
    public String action = "";
    /**
     * Radius around (x, y) inside which act looks for projectiles to trace.
     */
    public float traceRadius;
    /** the trace radius set aside while eating, given back when eating ends */
    private float eatenTraceRadius;
    /**
     * Seconds a buried obstacle stays hidden before act switches it to "buryup".
     */
    public float buriedTimer = 10f;
    /**
     * Reused by act for the detection test, so no circle is allocated per frame.
     */
    protected Circle circle = new Circle();
    /**
     * Projectile being chased in "trace"; act clears it once the projectile dies, fades or loses
     * its body.
     */
    public Projectile traced;
    /**
     * Signed horizontal speed in pixel units: the sign gives the walking direction and the sprite
     * flip in draw, and worldStep converts it to body velocity.
     */
    public float speed;
    public float maxSpeed;
    public boolean sleeping = true;
    /**
     * Patrol range in x; when minX equals maxX the obstacle guards in place instead of patrolling.
     */
    public float minX;
    public float maxX;
    /**
     * Seconds the eat animation runs before the obstacle goes back to patrol or guard.
     */
    public float eattimer = 15f;
    public float z = 0;
    public boolean isStatic = false;
    public boolean climbThrough = false;
    public float density;
    public float friction;
    public float damping = 0.2f;
    public float restitution;
    public float maxy = 0;
    /**
     * Looping sound used by a sleeping police obstacle; act loads it once and stops it when the
     * state leaves "sleep".
     */
    protected Sound sound;
    public int score;
    public boolean isFlying = false;
    public String contactAction;
    /**
     * Sound index played on every counted hit; 0 means no sound.
     */
    public int hitSound = 0;
    /**
     * Hits left before reduceLife removes the obstacle; -1 marks an obstacle that is dying or
     * removed, and hit ignores contacts whenever this is 0 or less.
     */
    public int remainLife = 0;
    /**
     * "fade" makes sleep remove a dead obstacle; "guard" makes a lost trace end in "return" rather
     * than "patrol".
     */
    public String sleepAction = "fade";
    /**
     * Object kept aligned with this body's x and angle in act; it is destroyed when this obstacle
     * is hit by anything but projectile id 4, or tilts past 45 degrees.
     */
    public Obstacle attachedObject;
    public String shadowTex;
    /**
     * In "trace", seconds since the chase speed last changed; in falling states, a countdown.
     */
    private float traceTimer;
    /**
     * True while a resting dog plays its wait animation instead of sitting.
     */
    private boolean idleani = false;
    /**
     * The last three x samples, taken once per second by act to detect a stuck body; xpos2 is the
     * oldest.
     */
    protected float xpos2;
    private float xpos1;
    private float xpos0;
    /**
     * Seconds since the last x sample; hit sets it to 2 so the next act samples at once.
     */
    protected float detectionTimer;
    /**
     * When above zero, draw clips the sprite so only the part above this y is visible.
     */
    public float cutY = 0;
    /**
     * State saved when a police obstacle starts its hit animation, restored one second later in
     * act.
     */
    private String oldaction;
    /**
     * Seconds the dizzy state lasts; set by makeDizzy.
     */
    public float dizzytimer = 15f;
    /**
     * Spawn position recorded by init; "return" ends within 30 units of originX.
     */
    private float originX;
    private float originY;
    /**
     * Scissor rectangle reused by draw for the cutY clip.
     */
    Rectangle scissors = new Rectangle();

    /**
     * Reacts to a contact in two independent chains: the first picks one special effect or a plain
     * life loss, the second applies position-based reactions such as dizziness from above. base is
     * this obstacle's body in the contact and hit is the other body, whose user data decides
     * everything below.
     */
    @Override
    public void hit(PlayScreenInterface psi, Body base, Body hit, float force) {
        super.hit(psi, base, hit, force);
        WorldBody hitObject = (WorldBody) hit.getUserData();
        // A falling bird is removed on any contact, with a feather effect and a sand puff when the
        // floor uses the "sand" hit animation; execution still continues to the checks below.
        if ("bird".equals(tex)&&"fall".equals(action)) {
            psi.addEffect("feathers", x, y);
            psi.removeObstacle(this, base, true);
            if (hitObject != null && hitObject instanceof Floor) {
                if ("sand".equals(((Floor) hitObject).hitAnimation)) {
                    screen.addEffect("puff", x - width / 2, y - height / 2);
                }
            }
        }
        // Floors and bodies without user data end processing here, so only contacts with other
        // world objects change state.
        if(hitObject==null||hitObject instanceof Floor){
            return;
        }
        // Dead or removed obstacles ignore further hits; a falling bird has remainLife -1 and
        // stops here after its removal above.
        if(remainLife<=0){
            return;
        }
        if(attachedObject!=null&&!(hitObject instanceof Projectile&&((Projectile)hitObject).projectile.id==4)) {
            Gdx.app.log(MainGame.TAG,"removing flame because drum was hit");
            screen.killBody(attachedObject.body);
            attachedObject =null;
        }
        // Only the first matching branch runs, and only the final generic branch costs life. For
        // example, a dog hit by projectile id 2 becomes dizzy for 20 seconds and keeps all its
        // lives.
        if("crab".equals(tex)&&hitObject instanceof Projectile&&((Projectile)hitObject).projectile.id== 4){
            action="bite";
            aniTimer=0;
            remainLife=10;
        }
        else if(("dog".equals(tex)||"police".equals(tex))&&hitObject instanceof Projectile&&((Projectile)hitObject).projectile.id== 2){
            makeDizzy(20f);
        }
        else if(("dog".equals(tex)||"police".equals(tex))&&hitObject instanceof Projectile&&((Projectile)hitObject).projectile.id== 11){
            makeDizzy(60f);
        }
        else if("dog".equals(tex)&&hitObject instanceof Projectile&&((((Projectile)hitObject).projectile.id== 8)||(((Projectile)hitObject).projectile.id== 9))){
            // A zero traceRadius shrinks the detection circle in act to a point, so eating is not
            // interrupted by tracing; the radius comes back when eating ends.
            eatenTraceRadius=Math.max(eatenTraceRadius, traceRadius);
            traceRadius=0;
            aniTimer=0;
            action="eat";
            screen.getGame().playSound(13);
            psi.fadeObject(hitObject, hitObject.body);
        }
        else if("police".equals(tex)&&hitObject instanceof Projectile&&((((Projectile)hitObject).projectile.id== 8)||(((Projectile)hitObject).projectile.id== 8))){
            // Math.max keeps a radius stored by an earlier meal: with traceRadius 300, a first
            // meal stores 300 and sets 0, and a second meal before the first ends computes
            // max(300, 0) and still stores 300.
            eatenTraceRadius=Math.max(eatenTraceRadius, traceRadius);
            traceRadius=0;
            aniTimer=0;
            action="eat";
            screen.getGame().playSound(14);
            psi.fadeObject(hitObject, hitObject.body);
        }
        else if("police".equals(tex)&&hitObject instanceof Projectile&&((((Projectile)hitObject).projectile.id== 5)||(((Projectile)hitObject).projectile.id== 5))){
            // Projectile id 5 puts the police obstacle into "fade" and fades the projectile away;
            // traceRadius drops to zero without being stored in eatenTraceRadius.
            traceRadius=0;
            aniTimer=0;
            action="fade";
            psi.fadeObject(hitObject, hitObject.body);
        }
        else if(hitObject instanceof Projectile ||hitObject instanceof Obstacle){
            reduceLife(hitObject);
        }
        // getBottomY of the other object compared with this centre y tells a blow from above from
        // one from below.
        if(hitObject instanceof Projectile&&("police".equals(tex)||"dog".equals(tex))&&hitObject.getBottomY()>y){
            if(((Projectile)hitObject).projectile.id== 1){
                makeDizzy(15f);
            }
            // The current state is kept in oldaction so act can restore it after the one-second
            // hit animation.
            if("police".equals(tex)) {
                oldaction = action;
                action = "hit";
                aniTimer = 0;
            }
        }
        else if(hitObject instanceof Projectile&&("police".equals(tex)||"dog".equals(tex)||"crab".equals(tex))&&hitObject.getBottomY()<y){
            // A blow from below fills all three x samples with the current x and sets
            // detectionTimer past 1, so on the next act one more sample is taken and, if x has not
            // moved, the body counts as stuck at once.
            detectionTimer = 2.0f;
            xpos0 = x;
            xpos1 = x;
            xpos2 = x;
        }
        else if((hitObject instanceof Obstacle)&&"bird".equals(hitObject.tex)&&("police".equals(tex)||"dog".equals(tex))){
            makeDizzy(15f);
        }
        else if((hitObject instanceof Pulley)&&("police".equals(tex)||"dog".equals(tex))){
            makeDizzy(15f);
        }
        else if("ob_diamond-box".equals(hitObject.tex)&&("police".equals(tex)||"dog".equals(tex))){
            makeDizzy(15f);
        }
        else if(hitObject.tex!=null&&(hitObject.tex.contains("wood-box")||hitObject.tex.contains("wooden_crate"))&&("police".equals(tex)||"dog".equals(tex))){
            makeDizzy(15f);
        }
        else if("patrol".equals(action)&&"bird".equals(tex)&&(hitObject instanceof Projectile||remainLife<0)){
            psi.addEffect("feathers", x, y);
            action="fall";
            traceTimer=2;
            width=64;
            height=68;
            // Box2D bodies cannot be changed while the world is stepping, which is when contact
            // callbacks run, so the physics changes are posted instead of applied here.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                //do whatever you need to the physics objects
                body.setFixedRotation(false);
                body.setGravityScale(1f);
                body.setAwake(true);
                body.applyTorque((MathUtils.random(40f)-20f)*4,true);
                sleeping=false;
                remainLife=-1;
                // When the contact body differs from this obstacle's main body, it gets the same
                // gravity, torque and wake-up.
                if(base!=body) {
                    base.setFixedRotation(false);
                    base.setGravityScale(1f);
                    base.applyTorque((MathUtils.random(40f) - 20f) * 4, true);
                    base.setAwake(true);
                }
                }
            });

        }
        else if(("toxic-waste-bin_01".equals(tex)||"toxic-waste-bin_02".equals(tex))&&hitObject instanceof Projectile&&((Projectile)hitObject).projectile.id== 1){
            markDisposing();
        }
        if (hitSound > 0) {
            psi.getGame().playSound(hitSound);
        }
    }

    /**
     * Starts a fall that ends in removal: act counts traceTimer down from 4 seconds for toxic
     * waste bins, then adds a puff and removes the body, and sleep removes any dead obstacle whose
     * sleepAction is "fade". The posted runnable wakes the body and sets remainLife to -1, so
     * later contacts are ignored.
     */
    public void markDisposing() {
        action="fall";
        sleepAction="fade";
        traceTimer=4;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                //do whatever you need to the physics objects
                body.setAwake(true);
                sleeping = false;
                remainLife = -1;
            }
        });
    }

    /**
     * Takes one life. The obstacle is removed only when the count reaches exactly 0, and only if
     * it is not a bird and not patrolling. The last argument to removeObstacle is false only when
     * the blow came from projectile id 4. For example, remainLife 1 becomes 0 and a guarding dog
     * fades out.
     */
    public void reduceLife(final WorldBody hitObject) {
        remainLife--;
        if (remainLife == 0&&!"bird".equals(tex)) {
            if(!"patrol".equals(action)){
                action="fade";
                remainLife=-1;
                screen.removeObstacle(this, body,hitObject==null||!(hitObject instanceof Projectile)||((Projectile)hitObject).projectile.id!= 4);
            }
        }
        else if("sleep".equals(action)&&("police".equals(tex)||"dog".equals(tex))){
            if(maxX!=minX) {
                action = "patrol";
            }
            else {
                action = "guard";
            }
        }

    }

    /**
     * Sets the dizzy state and duration, and puts the first fixture into collision group -1. Box2D
     * never lets fixtures with the same negative group index collide, so dizzy obstacles pass
     * through each other until resetFilters restores group 0.
     */
    public void makeDizzy(float dizzytimer) {
        action="dizzy";
        this.dizzytimer=dizzytimer;
        aniTimer=0;
        screen.runOnAction(new Runnable() {
            @Override
            public void run() {
                Filter filterData = body.getFixtureList().get(0).getFilterData();
                filterData.groupIndex=-1;
                body.getFixtureList().get(0).setFilterData(filterData);
            }
        });
    }

    /**
     * Restores group index 0 on the first fixture, so normal category and mask rules decide
     * collisions again; called when dizziness or eating ends.
     */
    protected void resetFilters() {
        screen.runOnAction(new Runnable() {
            @Override
            public void run() {
                Filter filterData = body.getFixtureList().get(0).getFilterData();
                filterData.groupIndex=0;
                body.getFixtureList().get(0).setFilterData(filterData);
            }
        });
    }

    /**
     * Called when the body comes to rest. A dead obstacle set to fade is removed; the animation
     * restarts unless the obstacle is sleeping, in its hit animation or buried, whose timers must
     * keep running.
     */
    @Override
    public void sleep(PlayScreenInterface psi, Body base) {
        super.sleep(psi, base);
        if(remainLife<0&&"fade".equals(sleepAction)){
            psi.removeObstacle(this, base,true);
        }
        sleeping=true;
        if(!"sleep".equals(action)&&!"hit".equals(action)&&!"buried".equals(action))
            aniTimer=0;
    }

    /**
     * Advances one frame. Checks run in sequence, so a state changed by an earlier check is seen
     * by later ones in the same frame. The police "hit" branch returns early and skips everything
     * after it.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        // stuck can only become true on frames where a new x sample is taken, which happens once
        // per second.
        boolean stuck=false;
        aniTimer += delta;
        detectionTimer+=delta;
        if (detectionTimer >= 1f){
            xpos2 = xpos1;
            xpos1 = xpos0;
            xpos0 = x;
            detectionTimer = 0;
            // x unchanged over the last three samples: the body is stuck
            if(Math.round(xpos2*1000f) == Math.round(xpos1*1000f) && Math.round(xpos1*1000f) == Math.round(xpos0*1000f)) {
                stuck=true;
            }
        }
        // A stuck walker changes course. "return" becomes burying for a crab and patrol or guard
        // for others. "patrol" becomes guard inside a range narrower than 30 units, and otherwise
        // the crab buries and others turn round: speed 40 becomes -40, and speed 0 becomes
        // maxSpeed.
        if(("police".equals(tex)||"dog".equals(tex)||"crab".equals(tex))&&stuck){
            if("return".equals(action)) {
                if("crab".equals(tex)) {
                    action = "burydown";
                    aniTimer=0;
                    speed = maxSpeed;
                    screen.getGame().playSound(11);
                }
                else if(maxX!=minX) {
                    action = "patrol";
                }
                else {
                    action = "guard";
                    sleeping=true;
                }
            }
            else if ("patrol".equals(action)){
                if(x>minX&&x<maxX&&maxX-minX<30){
                    action = "guard";
                }
                else {
                    if("crab".equals(tex)) {
                        action = "burydown";
                        aniTimer=0;
                        speed = maxSpeed;
                        screen.getGame().playSound(11);
                    }
                    else if (speed != 0) {
                        speed = -speed;
                    } else {
                        speed = maxSpeed;
                    }
                    sleeping=false;
                }
            }
        }
        else if("fall".equals(action)&&("toxic-waste-bin_01".equals(tex)||"toxic-waste-bin_02".equals(tex))){
            traceTimer-=delta;
            if(traceTimer<=0){
                screen.addEffect("puff",x,y);
                action="fade";
                remainLife=-1;
                screen.removeObstacle(this,body,true);          }

        }
        // While buried the body is parked at x = -10 in world units (pixels divided by
        // WORLD_RESO), away from play. After buriedTimer seconds it reappears at maxX with 10
        // lives and starts to dig up.
        if("buried".equals(action)){
            if(body!=null){
                body.setTransform(-10f, y/PlayScreenInterface.WORLD_RESO, 0f);
            }
            if(aniTimer>buriedTimer){
                action="buryup";
                aniTimer=0;
                remainLife=10;
                body.setTransform(maxX/PlayScreenInterface.WORLD_RESO, y/PlayScreenInterface.WORLD_RESO, 0f);
                if("flame".equals(tex)){
                    screen.getGame().playSound(17);
                }
                else {
                    screen.getGame().playSound(10);
                }

            }
        }
        // The attached object follows this body's x and angle but keeps its own y.
        if(attachedObject!=null&&attachedObject.body!=null){
            attachedObject.body.setTransform(this.body.getPosition().x,attachedObject.body.getPosition().y,body.getAngle());
            if(Math.abs(Math.toDegrees(body.getAngle()))>45f){
                Gdx.app.log(MainGame.TAG,"removing flame because drum was tilt");
                screen.killBody(attachedObject.body);
                attachedObject =null;
            }
        }
        // A police obstacle shows its hit frame for one second. Then oldaction is restored: a
        // saved "hit", left by a second blow during the first, becomes "return", and an empty
        // state becomes patrol or guard.
        if("hit".equals(action)&&"police".equals(tex)){
            if(aniTimer>1f) {
              action=oldaction;
                if("hit".equals(action)){
                    action= "return";
                    oldaction="";
                }
                else if("".equals(action)){
                    if(maxX!=minX) {
                        action = "patrol";
                    }
                    else {
                        action = "guard";
                    }
                    oldaction="";
                }
                aniTimer=0;
            }
            else {
                if(screen.getGame().getCharacter().side!=1) {
                    setTextureRegion(screen.getGame().tr("us_fat_cop_hit"));
                }
                else {
                    setTextureRegion(screen.getGame().tr("me_smuggler_hit"));
                }
                return;
            }
        }
        // Dizzy frames play until dizzytimer runs out; then the obstacle resumes patrol or guard,
        // and resetFilters lets it collide again.
        if("dizzy".equals(action)){
            if("dog".equals(tex)) {
                setTextureRegion(screen.getGame().dogdizzi.getKeyFrame(aniTimer));
            }
            else if("police".equals(tex)) {
                if(screen.getGame().getCharacter().side!=1)
                    setTextureRegion(screen.getGame().copdizzi.getKeyFrame(aniTimer));
                else {
                    setTextureRegion(screen.getGame().smuggdizzi.getKeyFrame(aniTimer));
                }
            }
            if(aniTimer>dizzytimer){
                aniTimer=0;
                if(maxX!=minX) {
                    action = "patrol";
                }
                else {
                    action = "guard";
                }
                sleeping=true;
                resetFilters();
            }
        }
        else if("dog".equals(tex)&&sleeping) {
            if (idleani) {
                if (screen.getGame().dogwait.getAnimationDuration() < aniTimer) {
                    idleani = false;
                    aniTimer = 0;
                }
            } else if (MathUtils.random(50) == 0) {
                aniTimer = 0;
                idleani = true;
            }
        }
        // Projectiles with id 4 attract every kind; id 8 attracts only police and id 9 only dogs.
        // Once startTracing sets "trace", the check on action skips the rest of the list, so the
        // first projectile in body order wins.
        if("patrol".equals(action)||"guard".equals(action)||"return".equals(action))
        {
            circle.set(x, y, traceRadius);
            for (int i=0;i<screen.getBodies().size;i++) {
                Body b=screen.getBodies().get(i);
                if(b.getUserData()!=null&&b.getUserData() instanceof Projectile &&((Projectile)b.getUserData()).projectile.id== 4){
                    if (circle.contains(((Projectile) b.getUserData()).x, ((Projectile) b.getUserData()).y)&&!"trace".equals(action)) {
                        Projectile projectile = (Projectile) b.getUserData();
                        startTracing(projectile);
                    }
                }
                else if ("police".equals(tex)&&b.getUserData()!=null&&b.getUserData() instanceof Projectile &&((Projectile)b.getUserData()).projectile.id== 8) {
                    if (circle.contains(((Projectile) b.getUserData()).x, ((Projectile) b.getUserData()).y)&&!"trace".equals(action)) {
                        Projectile projectile = (Projectile) b.getUserData();
                        startTracing(projectile);
                    }
                }
                else if ("dog".equals(tex)&&b.getUserData()!=null&&b.getUserData() instanceof Projectile &&((Projectile)b.getUserData()).projectile.id== 9) {
                    if (circle.contains(((Projectile) b.getUserData()).x, ((Projectile) b.getUserData()).y)&&!"trace".equals(action)) {
                        Projectile projectile = (Projectile) b.getUserData();
                        startTracing(projectile);
                    }
                }
            }
        }
        // Leaving the range or losing the target ends the chase: dogs and obstacles whose
        // sleepAction is "guard" head back to origin, and others patrol.
        if("trace".equals(action)){
            traceTimer+=delta;
            if(x<minX||x>maxX){
                if("dog".equals(tex)){
                    action="return";
                }
                else if("guard".equals(sleepAction)){
                    action="return";
                }
                else {
                    action = "patrol";
                }
            }
            else {
                if (traced == null || "die".equals(traced.action) || "fade".equals(traced.action)||traced.body==null) {
                    if("dog".equals(tex)){
                        action="return";
                    }
                    else if("guard".equals(sleepAction)){
                        action="return";
                    }
                    else {
                        action = "patrol";
                    }
                    traced=null;
                } else {
                    // The chase runs at twice maxSpeed and stops within 50 units of the target.
                    // For example, with maxSpeed 30 at x 100 chasing x 200, 100 < 150 gives 60.
                    // The speed may change only after more than a second since the last change,
                    // which stops the direction flickering.
                    float traceSpeed = 0;
                    if (x < traced.x - 50) {
                        traceSpeed = maxSpeed * 2;

                    } else if (x > traced.x + 50) {
                        traceSpeed =  - maxSpeed * 2;

                    }
                        if (traceTimer > 1f) {
                            if (speed != traceSpeed) {
                                traceTimer=0;
                                 speed = traceSpeed;
                            }
                        }
                    }
                }

            if("dog".equals(tex)&&speed!=0){
                setTextureRegion(screen.getGame().dog.getKeyFrame(aniTimer));
            }
            else if("dog".equals(tex)&&speed==0){
                setTextureRegion(screen.getGame().dogwait.getKeyFrame(aniTimer));
            }
            else if("police".equals(tex)&&speed!=0) {
                if (screen.getGame().getCharacter().side != 1)
                    setTextureRegion(screen.getGame().copwalk.getKeyFrame(aniTimer));
                else {
                    setTextureRegion(screen.getGame().smuggwalk.getKeyFrame(aniTimer));
                }
            }
            else if("police".equals(tex)&&speed==0) {
                if (screen.getGame().getCharacter().side != 1)
                    setTextureRegion(screen.getGame().copwait.getKeyFrame(aniTimer));
                else {
                    setTextureRegion(screen.getGame().smuggwait.getKeyFrame(aniTimer));
                }
            }

        }
        // Bird frames depend on the character side. On side 1 a falling bird keeps the first
        // flying frame, because aniTimer is reset every frame, and only other sides use the
        // falling and floor frames, resizing width and height to each frame.
        if("bird".equals(tex)){
            if("fall".equals(action)&&screen.getGame().getCharacter().side ==1) {
                aniTimer=0;
                TextureRegion keyFrame = screen.getGame().bird1fly.getKeyFrame(aniTimer);
                width = keyFrame.getRegionWidth();
                height = keyFrame.getRegionHeight();
                setTextureRegion(keyFrame);
            }
            else if("fall".equals(action)&&screen.getGame().getCharacter().side !=1) {
                TextureRegion keyFrame = screen.getGame().bird2fall.getKeyFrame(aniTimer);
                width = keyFrame.getRegionWidth();
                height = keyFrame.getRegionHeight();
                setTextureRegion(keyFrame);
            }
            else if (screen.getGame().getCharacter().side ==1) {
                setTextureRegion(screen.getGame().bird1fly.getKeyFrame(aniTimer));
            } else if("fade".equals(action)){
                    TextureRegion keyFrame = screen.getGame().bird2floor.getKeyFrame(aniTimer);
                    width = keyFrame.getRegionWidth();
                    height = keyFrame.getRegionHeight();
                   setTextureRegion(keyFrame);
                }
            else {
                setTextureRegion(screen.getGame().bird2fly.getKeyFrame(aniTimer));
            }
        }
        if(remainLife<0&&"bird".equals(tex)){
            traceTimer-=delta;
        }
        // Inside a range narrower than 30 units a walker settles into guard. A returning walker
        // that is within 30 units of originX guards, but goes back to patrol if it has a range.
        if("patrol".equals(action)||"return".equals(action)){
            if(x>minX&&x<maxX&&maxX-minX<30){
                action = "guard";
            }
            if("return".equals(action)&&x>originX-30&&x<originX+30){
                action = "guard";
                sleeping=true;

                if(maxX!=minX) {
                    action = "patrol";
                }

            }
        }
        // A patroller with no speed starts moving at +maxSpeed.
        if("patrol".equals(action)&&speed==0) {
            speed = maxSpeed;
            sleeping=false;
        }
        // Keeps walkers inside [minX, maxX]: below minX speed becomes +maxSpeed and above maxX it
        // becomes -maxSpeed. A crab that passes minX buries instead of turning.
        if("patrol".equals(action)||"return".equals(action))
        {
            if(x<minX&&tex.equals("crab")) {
                action = "burydown";
                aniTimer=0;
                speed = maxSpeed;
                screen.getGame().playSound(11);
            }
            else if(x<minX) {
                speed = maxSpeed;
            }
            else if(x>maxX) {
                speed = -maxSpeed;
            } else if (speed == 0) {
                speed = maxSpeed;
            }
            sleeping=false;
            if("bird".equals(tex)){
                if(screen.getGame().getCharacter().side == 1)
                    setTextureRegion(screen.getGame().bird1fly.getKeyFrame(aniTimer));
                else
                    setTextureRegion(screen.getGame().bird2fly.getKeyFrame(aniTimer));
            }
            else if("dog".equals(tex)){
                setTextureRegion(screen.getGame().dog.getKeyFrame(aniTimer));
            }
            else if("police".equals(tex)) {
                if (screen.getGame().getCharacter().side != 1)
                    setTextureRegion(screen.getGame().copwalk.getKeyFrame(aniTimer));
                else {
                    setTextureRegion(screen.getGame().smuggwalk.getKeyFrame(aniTimer));
                }
            }
        }

        // Guarding stands still and shows the waiting or sitting frames.
        if("guard".equals(action)) {
            speed=0;
            if("police".equals(tex)) {
                if (screen.getGame().getCharacter().side != 1)
                    setTextureRegion(screen.getGame().copwait.getKeyFrame(aniTimer));
                else {
                    setTextureRegion(screen.getGame().smuggwait.getKeyFrame(aniTimer));
                }
            }
            else if("dog".equals(tex)) {
                setTextureRegion(screen.getGame().dogsit.getKeyFrame(aniTimer));
            }
        }
        else if("eat".equals(action)) {
            speed=0;
            if("police".equals(tex)) {
                if (screen.getGame().getCharacter().side != 1)
                    setTextureRegion(screen.getGame().copeat.getKeyFrame(aniTimer));
                else {
                    setTextureRegion(screen.getGame().smuggeat.getKeyFrame(aniTimer));
                }
            }
            else if("dog".equals(tex)) {
                setTextureRegion(screen.getGame().dogeat.getKeyFrame(aniTimer));
            }
            if(aniTimer>eattimer){
                aniTimer=0;
                traceRadius=eatenTraceRadius;
                if(maxX!=minX) {
                    action = "patrol";
                }
                else {
                    action = "guard";
                }
                if("guard".equals(action)){
                    sleeping=true;
                }
                resetFilters();
            }
        }
        // Idle dog and police obstacles with a patrol range start patrolling after 10 seconds.
        if("idle".equals(action)||"".equals(action)){
            if("dog".equals(tex)){
                setTextureRegion(screen.getGame().dogsleep.getKeyFrame(aniTimer));
                if(maxX!=minX) {
                    if(aniTimer>10)
                        action= "patrol";
                }
            } else if ("police".equals(tex)) {
                if (screen.getGame().getCharacter().side != 1)
                    setTextureRegion(screen.getGame().copwait.getKeyFrame(aniTimer));
                else {
                    setTextureRegion(screen.getGame().smuggwait.getKeyFrame(aniTimer));
                }
                if(maxX!=minX){
                    if(aniTimer>10)
                        action= "patrol";
                }
            }
        }
        if ("sleep".equals(action)&&"police".equals(tex)) {
            if(screen.getGame().getCharacter().side!=1)
                setTextureRegion(screen.getGame().copsleep.getKeyFrame(aniTimer));
            else {
                setTextureRegion(screen.getGame().smuggsleep.getKeyFrame(aniTimer));
            }
        }

        // Once the top edge drops below y = 0 the obstacle is removed; the "fade" check makes sure
        // removeObstacle is called only once.
        if(y + height / 2 < 0&&!"fade".equals(action)){
            action="fade";
            screen.removeObstacle(this, body,true );
        }

        // The sleep sound is loaded and looped only while sound is still null. Because the field
        // keeps its value after stop, the loop starts only on the first sleep.
        if("police".equals(tex)&& "sleep".equals(action)){
            if(sound==null){
                sound=screen.getGame().getSound(9);
                if(sound!=null)
                    sound.loop();
            }
        }
        else if("police".equals(tex) &&sound!=null){
            sound.stop();
        }
    }

    /**
     * Draws the current frame. The crab's bite, buryup and burydown states are advanced here in
     * draw, while other kinds keep a frame that act has already set.
     */
    @Override
    public void draw(SpriteBatch batch, PlayScreenInterface psi, float delta) {
        // Flushing before pushing and popping the scissor makes sprites already batched draw
        // without the clip, and this sprite draw with it. The clip box starts at cutY and reaches
        // 1000 units up and 3000 across.
        if(cutY>0&&getTextureRegion()!=null) {
            batch.flush();
            Rectangle clipBounds = new Rectangle(0,cutY,3000,1000);
            ScissorStack.calculateScissors(screen.getCamera(), batch.getTransformMatrix(), clipBounds, this.scissors);
            ScissorStack.pushScissors(this.scissors);
        }
        // After half a second of biting, the crab regains 10 lives and starts burying.
        if("bite".equals(action)){
            TextureRegion textureRegion = screen.getGame().crabbite.getKeyFrame(aniTimer);
            batch.draw(textureRegion, x - textureRegion.getRegionWidth() / 2, y - textureRegion.getRegionHeight() / 2, textureRegion.getRegionWidth() / 2, textureRegion.getRegionHeight() / 2,
                    textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), 1, 1, rotation);
            if(aniTimer>0.5f){
                aniTimer=0;
                speed=maxSpeed;
                action="burydown";
                remainLife=10;
                screen.getGame().playSound(11);
            }
        }
      else  if("buryup".equals(action)){
            // The shared dig animation is set to the right play mode before every use, because the
            // same animation object also plays forwards for burydown.
            screen.getGame().crabbury.setPlayMode(Animation.PlayMode.REVERSED);
            TextureRegion textureRegion = screen.getGame().crabbury.getKeyFrame(aniTimer);

            batch.draw(textureRegion, x - textureRegion.getRegionWidth() / 2, y - textureRegion.getRegionHeight() / 2, textureRegion.getRegionWidth() / 2, textureRegion.getRegionHeight() / 2,
                    textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), 1, 1, rotation);
            // When digging up ends the crab patrols leftwards at -maxSpeed.
            if(screen.getGame().crabbury.isAnimationFinished(aniTimer)){
                action="patrol";
                speed=-maxSpeed;
            }
        }
        else  if("burydown".equals(action)){
            screen.getGame().crabbury.setPlayMode(Animation.PlayMode.NORMAL);
            TextureRegion textureRegion = screen.getGame().crabbury.getKeyFrame(aniTimer);

            batch.draw(textureRegion, x - textureRegion.getRegionWidth() / 2, y - textureRegion.getRegionHeight() / 2, textureRegion.getRegionWidth() / 2, textureRegion.getRegionHeight() / 2,
                    textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), 1, 1, rotation);
           // When digging down ends the crab is "buried", and act parks its body out of play.
           if(screen.getGame().crabbury.isAnimationFinished(aniTimer)){
               action="buried";
               aniTimer=0;
           }
        }
        else if("dizzy".equals(action)){
            // The dizzy frame is drawn with a dizziness overlay that sits on the top edge of the
            // sprite.
            batch.draw(getTextureRegion(), x - width / 2, y - height / 2, width / 2, height / 2,
                    width, height, 1, 1, rotation);
            TextureRegion textureRegion = screen.getGame().dizziness.getKeyFrame(aniTimer);
            batch.draw(textureRegion, x - textureRegion.getRegionWidth() / 2, y +height/2, textureRegion.getRegionWidth() / 2, textureRegion.getRegionHeight() / 2,
                    textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), 1, 1, rotation);

        }
        else if(maxSpeed!=0) {
            if (speed != 0&&!"fall".equals(action)) {
                rotation = 0;
            }
            if (speed != 0 && sleeping) {
                sleeping = false;
            }
            if("dog".equals(tex)&&(sleeping||speed==0)&&!"eat".equals(action)){
                if(idleani){
                    batch.draw(screen.getGame().dogwait.getKeyFrame(aniTimer), x - width / 2, y - height / 2, width / 2, height / 2,
                            width, height, 1, 1, 0);
                }
                else {
                    batch.draw(screen.getGame().dogsit.getKeyFrame(aniTimer), x - width / 2, y - height / 2, width / 2, height / 2,
                            width, height, 1, 1, 0);
                }
            }
            else
            if(speed<0&&"bird".equals(tex)){
                batch.draw(getTextureRegion(), x - width / 2, y - height / 2, width / 2, height / 2,
                        width, height, 1, 1, rotation);
            }
            else if("bird".equals(tex)){
                batch.draw(getTextureRegion(), width+x - width / 2, y - height / 2, -width / 2, height / 2,
                        -width, height, 1, 1, rotation);

            }
            else if("crab".equals(tex)){
                TextureRegion textureRegion = screen.getGame().crabwalk.getKeyFrame(aniTimer);
                batch.draw(textureRegion, x - textureRegion.getRegionWidth() / 2, y - textureRegion.getRegionHeight() / 2, textureRegion.getRegionWidth() / 2, textureRegion.getRegionHeight() / 2,
                        textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), 1, 1, rotation);

            }
            else
                if (speed <0) {
                batch.draw(getTextureRegion(), width+x - width / 2, y - height / 2, -width / 2, height / 2,
                        -width, height, 1, 1, rotation);
            } else if("sleep".equals(action)) {
                batch.draw(getTextureRegion(), x - getTextureRegion().getRegionWidth() / 2, y - getTextureRegion().getRegionHeight() / 2, getTextureRegion().getRegionWidth() / 2, getTextureRegion().getRegionHeight() / 2,
                        getTextureRegion().getRegionWidth(), getTextureRegion().getRegionHeight(), 1, 1, rotation);
            }
            else {
                batch.draw(getTextureRegion(), x - width / 2, y - height / 2, width / 2, height / 2,
                        width, height, 1, 1, rotation);
            }
        }
        else {
            // Static objects fade by drawing with faderTime as alpha while it lies between 0 and
            // 1; a bird also steps through its floor frames using 1 - faderTime. The colour is set
            // back to opaque afterwards so later sprites are not faded.
            if("fade".equals(action)&&faderTime<1f&&faderTime>0) {
                batch.setColor(1, 1, 1, faderTime);
                if("bird".equals(tex)){
                    setTextureRegion(screen.getGame().bird2floor.getKeyFrame(1-faderTime));

                }
            }
            batch.draw(getTextureRegion(), x - width / 2, y - height / 2, width / 2, height / 2,
                    width, height, 1, 1, rotation);
            if("fade".equals(action)&&faderTime<1f&&faderTime>0) {
                batch.setColor(1, 1, 1, 1f);
            }
        }
        if(cutY>0&&getTextureRegion()!=null) {
            batch.flush();
            ScissorStack.popScissors();
        }
    }

    /**
     * Matches the mirrored drawing: when moving left it returns the right edge, so x 100 and width
     * 40 give 120 instead of 80.
     */
    @Override
    public float getLeftX() {
        if(speed<0){
            return x - width / 2+width;
        }
        return x - width / 2;
    }

    /**
     * hit compares this value with an obstacle's centre y to tell blows from above from blows from
     * below.
     */
    @Override
    public float getBottomY() {
        return y - height / 2;
    }

    /**
     * Sets horizontal velocity only while walking, chasing or returning, and only while vertical
     * speed is under 5, so falls and bounces keep their motion. speed / 50 * 10 / 45 equals speed
     * / 225: speed 45 gives 0.2 world units per second.
     */
    public void worldStep(float stepTime) {
        if (("patrol".equals(action)||"trace".equals(action)||"return".equals(action))&&Math.abs(body.getLinearVelocity().y)<5) {
            body.setLinearVelocity(speed / 50f * 10 * (1 / 45f), body.getLinearVelocity().y);
        }
    }

    /**
     * Dizzy obstacles ignore targets. The argument is cast to Projectile, so a caller must pass
     * one; act passes only projectiles.
     */
    public void startTracing(WorldBody projectile) {
        if("dizzy".equals(action)){
            return;
        }
        action="trace";
        sleeping=false;
        body.setAwake(true);
        traced = (Projectile) projectile;
    }

    /**
     * Sets the screen and records the spawn position. A buried obstacle gets a random starting
     * aniTimer, so buried obstacles do not all come up together.
     */
    public void init(PlayScreenInterface screen) {
        this.screen=screen;
        originX=x;
        originY=y;
        if("buried".equals(action)){
            aniTimer= MathUtils.random(buriedTimer);
        }
    }

    @Override
    public float getZ() {
        // Textures whose names start with "plat" always report z 1; others report the z field.
        if(tex!=null&&tex.startsWith("plat"))
            return 1;
        return z;
    }

    /**
     * Parks the body at x = -10 in world units, the same place act keeps buried bodies, when a
     * body exists.
     */
    public void setToBuried() {
        action="buried";
        if(body!=null) {
            body.setTransform(-10f, y / PlayScreenInterface.WORLD_RESO, 0f);
        }
    }

    @Override
    public String toString() {
        return "Obstacle{" +
                "tex='" + tex + '\'' +
                '}';
    }
}

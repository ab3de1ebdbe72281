/*
 * Plays a level as a Box2D simulation whose objects call back into this screen through
 * PlayScreenInterface. Body lifetimes go through a queue: killBody moves a body from bodies to
 * dead, and flush runs the queued actions first and destroys the dead bodies afterward. This keeps
 * destruction out of world.step and out of any walk over bodies. Shots are counted per projectile
 * id in shots, and free holds the part the level or character gave, so only bought shots are taken
 * from the inventory. Aiming runs from onTouch through onDragDist to onRelease and doShoot, and
 * every frame that is not halted checks for a timeout or a lost goal.
 */
package de.belrivex.thewall.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.galderio.catapultbase.component.AnimationEffectActor;
import com.galderio.catapultbase.component.BackgroundComparator;
import com.galderio.catapultbase.component.CameraActor;
import com.galderio.catapultbase.component.CameraGestureListener;
import com.galderio.catapultbase.component.CenteredImage;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.ControlButton;
import com.galderio.catapultbase.component.GameInputListener;
import com.galderio.catapultbase.component.GestureCallback;
import com.galderio.catapultbase.component.ParticleEffectActor;
import com.galderio.catapultbase.component.PopupWindow;
import com.galderio.catapultbase.component.StageDialog;
import com.galderio.catapultbase.pojo.Background;
import com.galderio.catapultbase.pojo.Catapult;
import com.galderio.catapultbase.pojo.Chips;
import com.galderio.catapultbase.pojo.Decoration;
import com.galderio.catapultbase.pojo.Flag;
import com.galderio.catapultbase.pojo.Floor;
import com.galderio.catapultbase.pojo.ForegroundDrawable;
import com.galderio.catapultbase.pojo.FreeProjectiles;
import com.galderio.catapultbase.pojo.Goal;
import com.galderio.catapultbase.pojo.ISim3DObject;
import com.galderio.catapultbase.pojo.JumpAction;
import com.galderio.catapultbase.pojo.Ladder;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.pojo.Obstacle;
import com.galderio.catapultbase.pojo.PhysicProjectile;
import com.galderio.catapultbase.pojo.Projectile;
import com.galderio.catapultbase.pojo.Pulley;
import com.galderio.catapultbase.pojo.Spaceship;
import com.galderio.catapultbase.pojo.WorldBody;
import com.galderio.catapultbase.screens.PlayScreenInterface;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.ShopRequest;
import de.belrivex.thewall.communication.WinChallengeRequest;
import de.belrivex.thewall.component.Boat;
import de.belrivex.thewall.component.ChipsDisplay;
import de.belrivex.thewall.component.DroolDisplay;
import de.belrivex.thewall.component.FoodDisplay;
import de.belrivex.thewall.component.GoalVehicle;
import de.belrivex.thewall.component.LifeDisplay;
import de.belrivex.thewall.component.LooseDialog;
import de.belrivex.thewall.component.NBContainer;
import de.belrivex.thewall.component.NewShopDialog;
import de.belrivex.thewall.component.PauseDialog;
import de.belrivex.thewall.component.RadarOverlay;
import de.belrivex.thewall.component.ScoreDisplay;
import de.belrivex.thewall.component.ShadowEngine;
import de.belrivex.thewall.component.TimeDisplay;
import de.belrivex.thewall.component.Truck;
import de.belrivex.thewall.component.WantMoreDialog;
import de.belrivex.thewall.component.WinDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The screen a level is played on. onStart builds a Box2D world (50 px per metre) from the current
 * level; render steps it at TIME_STEP, hands contacts, sleeps, kills and queued actions to the
 * objects, draws the world through its own camera and the HUD stage on top. The one instance is
 * reused for every level.
 */
public class PlayScreen extends StagedScreen implements PlayScreenInterface, GestureCallback {

    /**
     * The player's launcher, rebuilt in each onStart; it is a Spaceship when the selected weapon
     * type is 2.
     */
    public Catapult weapon1;
    public Catapult weapon2;
    /**
     * When false, the special buttons stay hidden and a used-up projectile type offers no
     * WantMoreDialog.
     */
    public boolean allowSpecials = true;
    public PhysicProjectile selectedProjectile;
    /**
     * Centred on the loaded shot while aiming, with the drag length capped at 300 as its radius;
     * render draws it and onRelease turns its radius into launch speed.
     */
    public Circle aiCircle = new Circle();
    /**
     * Degrees, clamped to the weapon's minAngle to maxAngle range.
     */
    public float shootAngle;
    /**
     * The shot waiting in the weapon, which has no body until doShoot; null when the selected type
     * has no shots left.
     */
    public Projectile loaded;
    public ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Every live body the screen owns, in creation order; bodies leave it only through killBody.
     */
    public Array<Body> bodies = new Array<Body>();
    public World world;
    public ShadowEngine shadowEngine;
    public DroolDisplay droolDisplay;
    public ScoreDisplay scoreDisplay;
    public FoodDisplay foodDisplay;
    public ChipsDisplay chipsDisplay;
    public CenteredImage weaponSelector;
    public PopupWindow projectilePopup;
    /**
     * Score after the character's scoreFactor has been applied.
     */
    public int currentScore;
    /**
     * Seconds left on the clock; only counted down when the level's time is above 0.
     */
    public float timeLeft;

    /** power-up items 3 to 6: mega-jump, mega-run, radar, stop-fan */
    private static final String[] SPECIALS = {"ic_shop_mega-jump", "ic_shop_mega-run", "ic_shop_radar-aim", "ic_shop_stop-fan"};

    private final SpriteBatch batch = new SpriteBatch();
    private final OrthographicCamera camera = new OrthographicCamera();
    private final CameraActor cameraActor = new CameraActor(camera);
    private final CameraGestureListener gestures = new CameraGestureListener(this);
    /**
     * The stage comes first, so HUD buttons take touches before the aiming input and the camera
     * gestures.
     */
    private final InputMultiplexer multiplexer;
    private final TimeDisplay timeDisplay;
    private final LifeDisplay lifeDisplay;
    private final Label shotLabel;
    private final CenteredImage pauseButton;
    /**
     * Button i stands for inventory item i + 3.
     */
    private final CenteredImage[] specials = new CenteredImage[4];
    private final ControlButton left;
    private final ControlButton right;
    private final RadarOverlay radar;
    private final Group effects = new Group();
    /**
     * Draw list rebuilt every frame.
     */
    private final List<ISim3DObject> sorted = new ArrayList<ISim3DObject>();
    private final List<Background> backgrounds = new ArrayList<Background>();
    /**
     * Bodies killed since the last flush, still alive in the world.
     */
    private final Array<Body> dead = new Array<Body>();
    /**
     * Snapshot of bodies for loops whose callbacks may call killBody and so shrink bodies.
     */
    private final Array<Body> tmp = new Array<Body>();
    /**
     * hitA, hitB and hitF are parallel: entry i is one contact that began during the step, with
     * its relative speed.
     */
    private final Array<Body> hitA = new Array<Body>();
    private final Array<Body> hitB = new Array<Body>();
    private final FloatArray hitF = new FloatArray();
    /**
     * Flat x, y pairs of the current shot's trail.
     */
    private final FloatArray path = new FloatArray();
    /**
     * Work queued through runOnAction, run at the next flush.
     */
    private final Array<Runnable> actions = new Array<Runnable>();
    /**
     * Bodies already told they sleep, so sleep is called once each time a body falls asleep.
     */
    private final Set<Body> asleep = new HashSet<Body>();
    /** what happened once this level: reached projectiles, removed obstacles, fading bodies, hints, used items */
    private final Set<Object> once = new HashSet<Object>();
    /** shots per projectile id */
    private final Map<Integer, Integer> shots = new LinkedHashMap<Integer, Integer>();
    /** the part of the shots the level gave for free */
    private final Map<Integer, Integer> free = new HashMap<Integer, Integer>();
    private GoalVehicle vehicle;
    /**
     * The shot the camera follows; cleared when its body is destroyed or stopTrajectory is called
     * for it.
     */
    private Projectile flight;
    private boolean aiming;
    private boolean paused;
    private boolean ended;
    private boolean megaRun;
    /**
     * Lets drawBackgroundEffects draw the effects group only once per frame.
     */
    private boolean effectsDrawn;
    /**
     * Droolians delivered to the goal in this level.
     */
    private int reached;
    /**
     * Time carried over that is still too short for one physics step.
     */
    private float stepTime;
    /**
     * Total time on the screen, which also drives the animated background.
     */
    private float clock;
    /**
     * windTimer counts down to the next random wind target, and windTarget is the wind that
     * level.wind is moving toward.
     */
    private float windTimer;
    private float windTarget;

    /**
     * Runs inside world.step, while Box2D has the world locked, so it only records hits and
     * toggles contacts.
     */
    private final ContactListener contacts = new ContactListener() {
        @Override
        public void beginContact(Contact contact) {
            // Hits are handed out after the step; the speed between the bodies stands in for the impulse.
            Body a = contact.getFixtureA().getBody();
            Body b = contact.getFixtureB().getBody();
            hitA.add(a);
            hitB.add(b);
            hitF.add(a.getLinearVelocity().dst(b.getLinearVelocity()));
        }

        @Override
        public void endContact(Contact contact) {
            // Tried both ways round, since either fixture may belong to the ladder.
            leaveLadder(contact.getFixtureA().getBody(), contact.getFixtureB().getBody());
            leaveLadder(contact.getFixtureB().getBody(), contact.getFixtureA().getBody());
        }

        @Override
        public void preSolve(Contact contact, Manifold oldManifold) {
            Body a = contact.getFixtureA().getBody();
            Body b = contact.getFixtureB().getBody();
            // Disabling in preSolve lasts for this step only, so the climbing droolian keeps
            // passing through while the contact persists.
            if (climbsThrough(a, b) || climbsThrough(b, a))
                contact.setEnabled(false);
        }

        @Override
        public void postSolve(Contact contact, ContactImpulse impulse) {
        }
    };

    /**
     * Builds the HUD once; positions are measured from the stage's top and right edges, and
     * onStart adds the actors again after clearing the stage for each level.
     */
    public PlayScreen(final TheWall game) {
        super(game);
        float w = stage.getWidth();
        float h = stage.getHeight();
        shadowEngine = new ShadowEngine(game, h);
        droolDisplay = new DroolDisplay(game);
        droolDisplay.setPosition(300, h - 150);
        foodDisplay = new FoodDisplay(game);
        foodDisplay.setPosition(550, h - 150);
        chipsDisplay = new ChipsDisplay(game);
        chipsDisplay.setPosition(800, h - 150);
        lifeDisplay = new LifeDisplay(game);
        lifeDisplay.setPosition(1050, h - 150);
        timeDisplay = new TimeDisplay(game, this);
        timeDisplay.setPosition(w - 650, h - 150);
        scoreDisplay = new ScoreDisplay(game);
        scoreDisplay.setPosition(w - 350, h - 150);
        pauseButton = new CenteredImage(game, "btn_back", 100, h - 100);
        pauseButton.setOnClick(new Runnable() {
            @Override
            public void run() {
                game.onBackPressed();
            }
        });
        // Shows an empty image until selectProjectile sets the icon of the selected type.
        weaponSelector = new CenteredImage(game, game.empty, 100, h - 260);
        weaponSelector.setOnClick(new Runnable() {
            @Override
            public void run() {
                if (projectilePopup.isVisible()) {
                    projectilePopup.hide();
                } else {
                    // Refreshed before showing, so the counts are current.
                    refreshPicker();
                    projectilePopup.show();
                }
            }
        });
        shotLabel = new Label("", game.scoreMenuStyle);
        shotLabel.setPosition(150, h - 340);
        projectilePopup = new PopupWindow(game, this);
        projectilePopup.setDirection(PopupWindow.OpenDirection.RIGHT);
        projectilePopup.setPosition(180, h - 340);
        for (int i = 0; i < 4; i++) {
            final int id = i + 3;
            // Buttons run right to left 170 apart: item 3 sits at w - 100 and item 6 at w - 610.
            specials[i] = new CenteredImage(game, SPECIALS[i], w - 100 - i * 170, 100);
            specials[i].setOnClick(new Runnable() {
                @Override
                public void run() {
                    useSpecial(id);
                }
            });
        }
        left = new ControlButton(game, "btn_left", 150, 150);
        right = new ControlButton(game, "btn_right", 350, 150);
        radar = new RadarOverlay(this);
        radar.setPosition(w / 2 - 400, h - 400);
        multiplexer = new InputMultiplexer(stage, new GameInputListener(this), new GestureDetector(gestures));
        // Without a transform, the group draws its children straight into the world batch at their
        // own world positions.
        effects.setTransform(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        TheWall g = getGame();
        Level level = g.getLevel();
        // The screen instance outlives its levels, so whatever the last level left in these fields
        // and lists is reset before building.
        stage.clear();
        effects.clear();
        bodies.clear();
        dead.clear();
        actions.clear();
        asleep.clear();
        once.clear();
        shots.clear();
        free.clear();
        path.clear();
        hitA.clear();
        hitB.clear();
        hitF.clear();
        flight = null;
        loaded = null;
        selectedProjectile = null;
        aiming = false;
        paused = false;
        ended = false;
        megaRun = false;
        reached = 0;
        currentScore = 0;
        stepTime = 0;
        windTimer = 0;
        // windTimer starts at 0, so a level whose windMin and windMax differ picks its first
        // random target on the first unhalted frame.
        windTarget = level.wind;
        // For example, a level time of 60 and additionalTime 10 give 70 seconds; with a level time
        // of 0 the clock never runs, whatever the bonus.
        timeLeft = level.time + g.getCharacter().character.additionalTime;
        if (level.bgColor != null)
            backgroundColor = Color.valueOf(level.bgColor);

        // Gravity is -9.8 in metres per second squared; with sleeping allowed, step can report
        // resting bodies through sleep.
        world = new World(new Vector2(0, -9.8f), true);
        world.setContactListener(contacts);
        for (Floor f : level.floor) {
            // A floor's x is its centre and its y its bottom edge.
            Body b = staticBody(f.x, f.y + f.height / 2, f.angle);
            fixture(b, "box", f.width, f.height, f.density, f.friction, f.restitution, f.sensor);
            register(b, f).setTextureRegion(region(f.tex));
        }
        // Unlike a floor, the wall's x and y are taken as its centre.
        Body wall = staticBody(level.wall.x, level.wall.y, 0);
        fixture(wall, "box", level.wall.width, level.wall.height, 1, 0.2f, 0, false);
        register(wall, level.wall).setTextureRegion(region(level.wall.tex));
        // addObstacle also builds the objects attached to each obstacle.
        for (Obstacle o : level.obstacles)
            addObstacle(o);
        for (Decoration d : level.deco) {
            d.setTextureRegion(region(d.tex));
            // a flag takes its mast and frames once, from the level's wind
            if (d instanceof Flag)
                ((Flag) d).getAnimation(this);
        }
        backgrounds.clear();
        backgrounds.addAll(level.backgrounds);
        Collections.sort(backgrounds, new BackgroundComparator());
        for (Background b : backgrounds)
            if (!b.isAnimated)
                b.region = g.tr(b.tex);

        // weapon1 is rebuilt each level, so it carries no state from the last one.
        int type = g.getSelectedWeapon();
        weapon1 = type == 2 ? new Spaceship(g) : new Catapult(g);
        weapon1.setType(type);
        weapon1.setPosition(level.player1.x, level.player1.y);
        // reachAni 1 selects the boat, which also plays reach sound 4 on a win.
        vehicle = level.goal.reachAni == 1 ? new Boat(g) : new Truck(g);
        vehicle.setPosition(level.goal.x, level.goal.y);

        // Only type 1 entries are given here; they are recorded as free, so firing them does not
        // touch the inventory.
        for (FreeProjectiles fp : level.free) {
            if (fp.type == 1)
                give(fp.id, fp.amount);
        }
        // give skips an amount of 0 or less, so a character without a free projectile adds
        // nothing.
        give(g.getCharacter().character.freeProjectileId, g.getCharacter().character.freeProjectileAmount);
        for (FreeProjectiles fp : g.getInventory().getProjectiles()) {
            // Inventory shots go into shots but not into free, so firing them takes them from the
            // inventory; types the level does not allow are left out.
            if (level.isProjectileAllowed(fp.id) && fp.amount > 0)
                shots.put(fp.id, shots(fp.id) + fp.amount);
        }

        scoreDisplay.reset();
        droolDisplay.reset();
        foodDisplay.reset();
        chipsDisplay.reset();
        stage.addActor(cameraActor);
        stage.addActor(droolDisplay);
        stage.addActor(foodDisplay);
        stage.addActor(lifeDisplay);
        stage.addActor(scoreDisplay);
        // The chips and time displays appear only when the goal collects something or the level
        // has a time limit.
        if (level.goal.collectAmount > 0)
            stage.addActor(chipsDisplay);
        if (level.time > 0)
            stage.addActor(timeDisplay);
        stage.addActor(pauseButton);
        stage.addActor(weaponSelector);
        stage.addActor(shotLabel);
        projectilePopup.setVisible(false);
        stage.addActor(projectilePopup);
        for (CenteredImage s : specials)
            stage.addActor(s);
        // The run-left and run-right buttons are added only when the game allows stopping.
        if (g.canStop()) {
            stage.addActor(left);
            stage.addActor(right);
        }
        // Runs after once has been cleared, so items used in the last level can show again.
        updateSpecials();
        // Starts with the goal's projectile, or any type that has shots when none of it is left.
        selectProjectile(pick(level.goal.reachWhat));

        camera.setToOrtho(false, stage.getWidth(), stage.getHeight());
        camera.zoom = DEFAULTZOOM;
        gestures.setMaxX(level.width);
        gestures.setMaxY(level.height);
        gestures.reset();
        g.playMusic(level.music);
        // Input switches to this screen only once the level is fully built.
        Gdx.input.setInputProcessor(multiplexer);
    }

    @Override
    public void onEnd() {
        super.onEnd();
        getGame().stopSounds();
        if (world != null) {
            // Disposing the world frees all its bodies, so the lists holding them are cleared too;
            // world stays null until the next onStart.
            world.dispose();
            world = null;
        }
        bodies.clear();
        dead.clear();
        actions.clear();
        getGame().unloadLevelAssets();
    }

    @Override
    public void render(float delta) {
        TheWall g = getGame();
        Level level = g.getLevel();
        // A long frame (a level just built) counts as a short one.
        delta = Math.min(delta, 0.25f);
        // Advances even while halted, so the animated background keeps moving under a dialog.
        clock += delta;
        // While paused or while a dialog shows, physics, object updates, the timer and the loss
        // checks all stop.
        if (!halted()) {
            changeWind(level, delta);
            // Fixed steps with carry-over: with a step of 0.02 s, a delta of 0.05 runs two steps
            // and keeps 0.01 for the next frame.
            for (stepTime += delta; stepTime >= TIME_STEP; stepTime -= TIME_STEP)
                step();
            tmp.clear();
            // The loop below may kill projectiles, which removes them from bodies.
            tmp.addAll(bodies);
            for (int i = 0; i < tmp.size; i++) {
                Body b = tmp.get(i);
                // own skips secondary bodies such as a pulley's rope, and the weapon acts by
                // itself below.
                if (own(b) && !(b.getUserData() instanceof Catapult)) {
                    WorldBody wb = (WorldBody) b.getUserData();
                    // Static bodies keep the pixel position they were built from; moving ones copy
                    // theirs back from metres.
                    if (b.getType() != BodyDef.BodyType.StaticBody) {
                        wb.x = b.getPosition().x * WORLD_RESO;
                        wb.y = b.getPosition().y * WORLD_RESO;
                        wb.rotation = b.getAngle() * MathUtils.radDeg;
                    }
                    wb.act(delta);
                    // A shot fallen out of the level's bottom is gone as well.
                    if (wb instanceof Projectile && wb.y < -WORLD_RESO)
                        kill((Projectile) wb);
                }
            }
            for (Decoration d : level.deco)
                d.act(delta);
            weapon1.act(delta);
            // The countdown only runs for timed levels; reaching zero ends the level with loss
            // reason 2.
            if (!ended && level.time > 0 && (timeLeft -= delta) <= 0) {
                timeLeft = 0;
                lose(2);
            }
            // Lost with reason 1 once the goal can no longer be reached, for example reachAmount 3
            // with 1 reached and only 1 droolian left.
            if (!ended && reached + droolsLeft() < level.goal.reachAmount)
                lose(1);
        }
        // Runs even while halted, so kills from stage actions such as fadeObject's delayed kill
        // still take effect.
        flush();
        // The loaded shot stays with the weapon every frame.
        if (loaded != null)
            weapon1.calculateProjectilePosition(loaded);
        vehicle.act(delta);
        effects.act(delta);
        // The radar only appears after item 5 adds it to the stage, and then only while a shot is
        // loaded.
        radar.setVisible(loaded != null);
        // flush clears the body of a destroyed shot, which ends the follow here.
        if (flight != null && flight.body == null)
            flight = null;
        if (flight != null) {
            // The camera follows a shot until its first contact, and its path is kept to aim by.
            if (path.size == 0 || Vector2.dst(path.get(path.size - 2), path.get(path.size - 1), flight.x, flight.y) > 40)
                path.addAll(flight.x, flight.y);
            // Only x follows the shot; y and zoom stay with the gestures. A trail point is added
            // once the shot is more than 40 px from the last one.
            camera.position.x = flight.x;
        }
        camera.zoom = gestures.zoom;
        gestures.act(delta);

        Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The world pass draws through this screen's camera; the HUD stage draws afterward with
        // its own.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        drawBackgrounds(g);
        // Drawn from x - width / 2 with y as the bottom edge, rotating about the centre, matching
        // the body onStart built.
        for (Floor f : level.floor) {
            if (f.getTextureRegion() != null)
                batch.draw(f.getTextureRegion(), f.x - f.width / 2, f.y, f.width / 2, f.height / 2, f.width, f.height, 1, 1, f.angle);
        }
        // Shadows are drawn before the objects so the objects cover them.
        shadowEngine.calculateShadows(bodies);
        shadowEngine.drawFloor(batch, 1);
        vehicle.drawShadow(batch, 1);
        drawPlayerShadows(batch);
        sorted.clear();
        for (int i = 0; i < bodies.size; i++) {
            Object o = bodies.get(i).getUserData();
            // Floors are drawn above and the weapon is added through addWeapons, so neither goes
            // in twice; secondary bodies are skipped by own.
            if (own(bodies.get(i)) && !(o instanceof Floor) && !(o instanceof Catapult))
                sorted.add((ISim3DObject) o);
        }
        sorted.addAll(level.deco);
        addWeapons(sorted);
        // The objects' natural order sets the draw order.
        Collections.sort(sorted);
        // Objects may draw the effects from inside their own draw; otherwise the call further down
        // draws them.
        effectsDrawn = false;
        for (ISim3DObject o : sorted)
            o.draw(batch, this, delta);
        vehicle.draw(batch, this, 1);
        drawWeapon2(batch);
        if (loaded != null)
            loaded.draw(batch, this, delta);
        drawBackgroundEffects(batch);
        // Foreground parts go over everything drawn so far.
        for (ISim3DObject o : sorted) {
            if (o instanceof ForegroundDrawable)
                ((ForegroundDrawable) o).drawForeground(batch, delta);
        }
        batch.end();
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(g.cursorColor);
        // Trail points are drawn as circles of radius 6.
        for (int i = 0; i < path.size; i += 2)
            shapeRenderer.circle(path.get(i), path.get(i + 1), 6);
        if (aiming)
            shapeRenderer.circle(aiCircle.x, aiCircle.y, aiCircle.radius);
        shapeRenderer.end();
        // The stage acts even while halted, so dialogs and delayed actions keep running.
        stage.act(delta);
        stage.draw();
    }

    /** One fixed physics step: motion the objects drive, the step, then hits, sleeps, actions and kills. */
    private void step() {
        // Read on every step, since changeWind and item 6 change it between frames.
        float wind = getGame().getLevel().wind;
        for (int i = 0; i < bodies.size; i++) {
            Body b = bodies.get(i);
            Object o = b.getUserData();
            // Only the main body steps an obstacle, so a pulley is not stepped a second time
            // through its rope body.
            if (o instanceof Obstacle && own(b)) {
                ((Obstacle) o).worldStep(TIME_STEP);
            } else if (o instanceof Projectile) {
                Projectile p = (Projectile) o;
                // A jump ends on landing (a floor contact clears aired): the droolian runs on.
                if ("jump".equals(p.action) && !p.aired)
                    p.action = "run";
                // Running and fading droolians keep a fixed horizontal speed, converted from
                // pixels to metres, while their vertical speed stays with gravity. Shots in the
                // air get a wind force of mass times wind divided by 25, for example 0.4 for mass
                // 2 and wind 5.
                if ("run".equals(p.action) || "fade".equals(p.action))
                    b.setLinearVelocity(p.getSpeed() / WORLD_RESO, b.getLinearVelocity().y);
                else if (p.aired)
                    b.applyForceToCenter(b.getMass() * wind / 25f, 0, true);
            }
        }
        // Uses 6 velocity iterations and 2 position iterations.
        world.step(TIME_STEP, 6, 2);
        // Each body is told of the hit from its own side, with the same relative speed.
        for (int i = 0; i < hitA.size; i++) {
            hit(hitA.get(i), hitB.get(i), hitF.get(i));
            hit(hitB.get(i), hitA.get(i), hitF.get(i));
        }
        // Cleared so the next step reports only its own contacts.
        hitA.clear();
        hitB.clear();
        hitF.clear();
        tmp.clear();
        tmp.addAll(bodies);
        for (int i = 0; i < tmp.size; i++) {
            Body b = tmp.get(i);
            // A static body is never reported as asleep; a body that wakes is dropped from the
            // set, so its next sleep is reported again.
            if (b.getType() == BodyDef.BodyType.StaticBody || b.isAwake())
                asleep.remove(b);
            else if (asleep.add(b))
                ((WorldBody) b.getUserData()).sleep(this, b);
        }
        // Kills caused by hits or sleeps are destroyed before the next step.
        flush();
    }

    /**
     * a is the body being told about the hit and b is the one it touched.
     */
    private void hit(Body a, Body b, float force) {
        Object o = a.getUserData();
        // Flying food is for droolians; other shots pass through it.
        if (o instanceof Projectile && ((Projectile) o).projectile.id != 4 && b.getUserData() instanceof Chips && ((Chips) b.getUserData()).isFlying)
            return;
        if (o instanceof Ladder && b.getUserData() instanceof Projectile) {
            Projectile p = (Projectile) b.getUserData();
            // A droolian above the ladder's y climbs down, and one at or below it climbs up.
            if (p.y > ((Ladder) o).y)
                p.climbDown(a.getPosition().x);
            else
                p.climbUp(a.getPosition().x);
        }
        if (o instanceof WorldBody)
            ((WorldBody) o).hit(this, a, b, force);
    }

    /** Runs the queued actions, then destroys the bodies killed since the last call. */
    private void flush() {
        // Reads actions.size on each pass, so actions queued while this loop runs still run in
        // this flush; they all run before the kills below.
        for (int i = 0; i < actions.size; i++)
            actions.get(i).run();
        actions.clear();
        for (int i = 0; i < dead.size; i++) {
            Body b = dead.get(i);
            Object o = b.getUserData();
            // Marks killed shots as removed even when they were killed through killBody alone.
            if (o instanceof Projectile)
                ((Projectile) o).isRemoved = true;
            // Only the owner's link is cleared; a pulley reached through its rope body keeps its
            // main body.
            if (own(b))
                ((WorldBody) o).body = null;
            // Box2D pools its Body objects, so a destroyed one must be forgotten before reuse.
            asleep.remove(b);
            // fadeObject recorded the body in once, which must not match a later body reusing the
            // same object.
            once.remove(b);
            world.destroyBody(b);
        }
        dead.clear();
    }

    /** True for the main body of a world object (a pulley's rope body carries the pulley too). */
    private boolean own(Body b) {
        // The rope body fails this test, since the pulley's body field points at its main body.
        return b.getUserData() instanceof WorldBody && ((WorldBody) b.getUserData()).body == b;
    }

    private boolean halted() {
        // Any visible StageDialog among the stage's top-level actors halts the game, as well as
        // the pause flag.
        Array<Actor> actors = stage.getActors();
        for (int i = 0; i < actors.size; i++) {
            if (actors.get(i) instanceof StageDialog && ((StageDialog) actors.get(i)).visible)
                return true;
        }
        return paused;
    }

    private void changeWind(Level level, float delta) {
        // With windMin equal to windMax the wind never picks a new target, which is how item 6
        // stops it.
        if (level.windMax != level.windMin && (windTimer -= delta) <= 0) {
            windTarget = MathUtils.random(level.windMin, level.windMax);
            windTimer = MathUtils.random(level.windMinDuration, level.windMaxDuration);
            if (level.windTansDuration <= 0)
                level.wind = windTarget;
        }
        // Moves a share of delta / windTansDuration of the gap each frame: from 0 toward 4 over 2
        // s, a 0.5 s frame gives 1, and the next one 1.75.
        if (level.windTansDuration > 0)
            level.wind += (windTarget - level.wind) * Math.min(1, delta / level.windTansDuration);
    }

    private void drawBackgrounds(TheWall g) {
        // The visible world span, widened by zoom.
        float left = camera.position.x - camera.viewportWidth * camera.zoom / 2;
        float right = left + camera.viewportWidth * camera.zoom;
        for (Background b : backgrounds) {
            TextureRegion r = b.isAnimated ? g.volcano.getKeyFrame(clock) : b.region;
            float w = r.getRegionWidth();
            // Far layers (high dz) follow the camera more, so they seem to move slower.
            float x = b.dx + (b.parallax ? left * (1 - 1f / (1 + b.dz)) : 0);
            if (b.repeat) {
                // Starts at the last tile edge at or left of the view: with x 100, width 400 and
                // left 950, floor(850 / 400) = 2 gives 900, and tiles are drawn until they pass
                // right.
                for (x += MathUtils.floor((left - x) / w) * w; x < right; x += w)
                    batch.draw(r, x, b.dy);
            } else {
                batch.draw(r, x, b.dy);
            }
        }
    }

    private void addObstacle(Obstacle o) {
        BodyDef bd = new BodyDef();
        // A pulley hangs still until its rope is cut, then turns dynamic itself.
        bd.type = o.isStatic || o instanceof Pulley ? BodyDef.BodyType.StaticBody : BodyDef.BodyType.DynamicBody;
        // Converts the obstacle's pixel position into metres, where its x, y is the centre.
        bd.position.set(o.x / WORLD_RESO, o.y / WORLD_RESO);
        bd.angle = o.rotation * MathUtils.degRad;
        // Flying obstacles ignore gravity and never rotate.
        bd.gravityScale = o.isFlying ? 0 : 1;
        bd.fixedRotation = o.isFlying;
        bd.linearDamping = o.damping;
        Body b = world.createBody(bd);
        // Ladders are sensors: the droolian climbs inside them; flying food it eats on the fly.
        fixture(b, o.shape, o.width, o.height, o.density, o.friction, o.restitution, o instanceof Ladder || o instanceof Chips && o.isFlying);
        register(b, o).setTextureRegion(region(o.tex));
        // init runs after register, so the obstacle already knows its body.
        o.init(this);
        if ("buried".equals(o.action))
            o.setToBuried();
        if (o instanceof Pulley) {
            TextureRegion rope = getGame().rope;
            // The rope's centre sits half a rope height above the pulley's top edge, less 4 px,
            // and 4 px right of its centre; as a sensor it detects touches without blocking
            // anything.
            Body r = staticBody(o.x + 4, o.y + o.height / 2 - 4 + rope.getRegionHeight() / 2f, 0);
            fixture(r, "box", rope.getRegionWidth(), rope.getRegionHeight(), 1, 0, 0, true);
            // The rope body carries the pulley but is not its body, so own returns false for it.
            r.setUserData(o);
            bodies.add(r);
            ((Pulley) o).ropeBody = r;
        }
        // Attached objects are built recursively, so a chain of them is built in full.
        if (o.attachedObject != null)
            addObstacle(o.attachedObject);
    }

    private Body staticBody(float x, float y, float angle) {
        // A default BodyDef is static; x, y and angle come in pixels and degrees and are converted
        // to metres and radians.
        BodyDef bd = new BodyDef();
        bd.position.set(x / WORLD_RESO, y / WORLD_RESO);
        bd.angle = angle * MathUtils.degRad;
        return world.createBody(bd);
    }

    /**
     * For a circle, width is the diameter and height is ignored; a box gets half extents, so width
     * and height are full sizes in pixels.
     */
    private Fixture fixture(Body b, String shape, float width, float height, float density, float friction, float restitution, boolean sensor) {
        Shape s;
        if ("circle".equals(shape)) {
            s = new CircleShape();
            s.setRadius(width / 2 / WORLD_RESO);
        } else {
            PolygonShape p = new PolygonShape();
            p.setAsBox(width / 2 / WORLD_RESO, height / 2 / WORLD_RESO);
            s = p;
        }
        FixtureDef fd = new FixtureDef();
        fd.shape = s;
        fd.density = density;
        fd.friction = friction;
        fd.restitution = restitution;
        fd.isSensor = sensor;
        Fixture f = b.createFixture(fd);
        // Box2D copies the shape into the fixture, so the native shape can be freed at once.
        s.dispose();
        return f;
    }

    /**
     * Links the body and the object both ways and adds the body to bodies, which draw, step and
     * flush all walk.
     */
    private WorldBody register(Body b, WorldBody wb) {
        b.setUserData(wb);
        wb.body = b;
        bodies.add(b);
        return wb;
    }

    /**
     * The named region, or null when neither the buttons atlas nor data/ holds it: police, dogs,
     * chips and flags are drawn from their animations and have no file, as loadLevelAssets expects.
     */
    private TextureRegion region(String name) {
        if (name == null || "".equals(name) || game.buttons.findRegion(name) == null && !Gdx.files.internal("data/" + name + ".png").exists())
            return null;
        return game.tr(name);
    }

    private void give(int id, int amount) {
        // Amounts of 0 or less are ignored; giving 3 of id 2 twice leaves 6 shots, all of them
        // free.
        if (amount > 0) {
            shots.put(id, shots(id) + amount);
            Integer given = free.get(id);
            free.put(id, given == null ? amount : given + amount);
        }
    }

    private int shots(int id) {
        Integer n = shots.get(id);
        // An id never given counts as 0.
        return n == null ? 0 : n;
    }

    /** id when it has shots left, else the goal's projectile, else any with shots left. */
    private int pick(int id) {
        int reach = getGame().getLevel().goal.reachWhat;
        if (shots(id) > 0)
            return id;
        if (shots(reach) > 0)
            return reach;
        // shots keeps insertion order, so the fallback is the first type given this level: level
        // gifts, then the character's, then the inventory's.
        for (Map.Entry<Integer, Integer> e : shots.entrySet()) {
            if (e.getValue() > 0)
                return e.getKey();
        }
        // Returns id even with no shots; selectProjectile then loads nothing.
        return id;
    }

    private void refreshPicker() {
        Group list = projectilePopup.getActor();
        list.clear();
        int n = 0;
        // One icon and one count per type with shots, 160 apart: three types make the popup 500
        // wide.
        for (Map.Entry<Integer, Integer> e : shots.entrySet()) {
            if (e.getValue() <= 0)
                continue;
            final int id = e.getKey();
            CenteredImage img = new CenteredImage(game, game.tr(getGame().database.getProjectile(id).getIconTex()), 90 + n * 160, 80);
            img.setOnClick(new Runnable() {
                @Override
                public void run() {
                    selectProjectile(id);
                    projectilePopup.hide();
                }
            });
            Label count = new Label(e.getValue().toString(), game.scoreMenuStyle);
            count.setPosition(130 + n++ * 160, 0);
            list.addActor(img);
            list.addActor(count);
        }
        projectilePopup.setDimensions(n * 160 + 20, 160);
        // The popup centres the list, so it takes the popup's full size.
        list.setSize(n * 160 + 20, 160);
        shotLabel.setText(selectedProjectile == null ? "" : Integer.toString(shots(selectedProjectile.id)));
        // The life display shows the shots of the goal's projectile left to fire.
        lifeDisplay.setLives(shots(getGame().getLevel().goal.reachWhat));
    }

    private int droolsLeft() {
        int reach = getGame().getLevel().goal.reachWhat;
        // Unfired goal shots plus those of the goal type still in the world and not dying.
        int n = shots(reach);
        for (int i = 0; i < bodies.size; i++) {
            Object o = bodies.get(i).getUserData();
            if (o instanceof Projectile && ((Projectile) o).projectile.id == reach && !"die".equals(((Projectile) o).action))
                n++;
        }
        return n;
    }

    private float mass(PhysicProjectile p) {
        // With width as the diameter of a circle at 50 px per metre, a width of 50 gives an area
        // of about 0.785 square metres, times density.
        float area = "circle".equals(p.shape) ? MathUtils.PI * p.width * p.width / 4 : p.width * p.height;
        return p.density * area / (WORLD_RESO * WORLD_RESO);
    }

    private void score(int points) {
        // The cast truncates: 100 at factor 1.5 adds 150, while 1 at 0.5 becomes 0 and adds
        // nothing.
        points = (int) (points * getGame().getCharacter().character.scoreFactor);
        if (points > 0) {
            currentScore += points;
            scoreDisplay.addScore(points);
        }
    }

    private void useSpecial(int id) {
        TheWall g = getGame();
        // The item is taken from the inventory and saved before it acts, and once hides its button
        // for the rest of the level.
        g.getInventory().addItem(id, -1);
        g.saveInventory();
        once.add(id);
        // Item 3 gives each running droolian a higher jump, item 4 doubles getDroolSpeed from 150
        // to 300, item 5 shows the radar, and the last case zeroes the wind and its range so
        // changeWind leaves it at 0.
        if (id == 3) {
            for (int i = 0; i < bodies.size; i++) {
                Object o = bodies.get(i).getUserData();
                if (o instanceof Projectile && "run".equals(((Projectile) o).action)) {
                    Projectile p = (Projectile) o;
                    JumpAction jump = new JumpAction(p.body.getPosition().x, p.body.getPosition().y);
                    jump.higher();
                    p.nextAction = jump;
                    addEffect("megajump", p.x, p.y);
                }
            }
        } else if (id == 4) {
            megaRun = true;
            addEffect("megarun", weapon1.x, weapon1.y);
        } else if (id == 5) {
            stage.addActor(radar);
        } else {
            Level level = g.getLevel();
            level.wind = 0;
            level.windMin = 0;
            level.windMax = 0;
            windTarget = 0;
        }
        updateSpecials();
    }

    private void win() {
        // Set first, so the timer and loss checks stop at once.
        ended = true;
        vehicle.start();
        if (vehicle instanceof Boat)
            getGame().playReach(4);
        getGame().playMusic(game.getSide() == 1 ? "WIN_USA_Cowboy_Sting" : "WIN_Mexico_Mariachi_Snooze", null);
        // The stage runs this 2 s later even when a dialog halts the game.
        stage.addAction(Actions.delay(2, Actions.run(new Runnable() {
            @Override
            public void run() {
                final WinDialog dialog = new WinDialog(getGame(), PlayScreen.this);
                if (game.getLevel().id < 0) {
                    // A challenge level: the server hands out its reward, shown when the dialog closes.
                    final WinChallengeRequest request = new WinChallengeRequest(getGame());
                    request.send(new Runnable() {
                        @Override
                        public void run() {
                            getGame().getInventory().addProjectile(request.result.reward, 1);
                            getGame().saveInventory();
                            dialog.setReward(request.result.reward);
                            dialog.show();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // When the request fails, the dialog shows without a reward.
                            dialog.show();
                        }
                    });
                } else {
                    dialog.show();
                }
            }
        })));
    }

    private void lose(int reason) {
        // Set first, so neither a second loss nor a win can follow.
        ended = true;
        getGame().sendLooseEvent();
        new LooseDialog(getGame(), this, reason).show();
    }

    private void leaveLadder(Body ladder, Body other) {
        if (ladder.getUserData() instanceof Ladder && other.getUserData() instanceof Projectile && "climb".equals(((Projectile) other.getUserData()).action)) {
            // A droolian leaving a ladder while climbing turns right when goalText is positive,
            // otherwise left.
            if (getGame().getLevel().goal.goalText > 0)
                ((Projectile) other.getUserData()).changeToRight();
            else
                ((Projectile) other.getUserData()).changeToLeft();
        }
    }

    private boolean climbsThrough(Body a, Body b) {
        return a.getUserData() instanceof Projectile && "climb".equals(((Projectile) a.getUserData()).action)
                && b.getUserData() instanceof Obstacle && ((Obstacle) b.getUserData()).climbThrough;
    }

    @Override
    public boolean onBackPressed() {
        // Once the level has ended, back is taken but no pause dialog opens.
        if (super.onBackPressed() || ended)
            return true;
        // paused halts render until unpause.
        paused = true;
        new PauseDialog(getGame(), this).show();
        return true;
    }

    @Override
    public InputProcessor getMultiplexer() {
        return multiplexer;
    }

    @Override
    public TheWall getGame() {
        return (TheWall) game;
    }

    public void doShoot(float force, float angleDeg) {
        if (loaded == null)
            return;
        Projectile p = loaded;
        loaded = null;
        // With an empty action, step treats the shot as airborne, applying wind rather than
        // running speed.
        p.action = "";
        // A force applied over one step: onRelease sizes it so that this step reaches the intended
        // launch speed.
        createBody(p).applyForceToCenter(new Vector2(force, 0).setAngle(angleDeg), true);
        p.start();
        weapon1.startAnimation();
        game.playSound(weapon1.shootSound);
        flight = p;
        path.clear();
        final int id = p.projectile.id;
        // Free shots are used first: with 2 free and 3 bought, the first two shots leave the
        // inventory alone and the next three reduce it.
        shots.put(id, shots(id) - 1);
        Integer given = free.get(id);
        if (given != null && given > 0)
            free.put(id, given - 1);
        else
            getGame().reduceProjectileInventory(id, 1);
        refreshPicker();
        // Reload once the throw animation is over; a type run out offers more of it if the shop sells it as a projectile.
        stage.addAction(Actions.delay(1.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                TheWall g = getGame();
                if (shots(id) <= 0 && !ended && allowSpecials && g.shopData != null && g.shopData.articles != null && g.shopData.getArticle(id) != null && g.shopData.getArticle(id).type == 1)
                    new WantMoreDialog(g, PlayScreen.this, id).show();
                // pick keeps the same type while it has shots.
                selectProjectile(pick(selectedProjectile.id));
            }
        })));
    }

    /** The single player screen sends its aim nowhere; PvpScreen publishes it to the opponent. */
    public void publishAngle() {
    }

    public float ConvertToBox(float px) {
        // Pixels to metres.
        return px / WORLD_RESO;
    }

    /**
     * Adds a circle of radius pixels at offset dx, dy from the body's origin, with density 1.
     */
    public Fixture addFixture(Body body, WorldBody worldBody, float dx, float dy, float radius) {
        CircleShape s = new CircleShape();
        s.setRadius(ConvertToBox(radius));
        s.setPosition(new Vector2(ConvertToBox(dx), ConvertToBox(dy)));
        Fixture f = body.createFixture(s, 1);
        s.dispose();
        return f;
    }

    public Body createBody(Projectile p) {
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.DynamicBody;
        bd.position.set(p.x / WORLD_RESO, p.y / WORLD_RESO);
        // Projectiles that cannot take torque keep their angle.
        bd.fixedRotation = !p.projectile.canTorque;
        bd.linearDamping = p.projectile.damping;
        Body b = world.createBody(bd);
        Fixture f = fixture(b, p.projectile.shape, p.projectile.width, p.projectile.height, p.projectile.density, p.projectile.friction, p.projectile.restitution, false);
        // Shots share group -1 with dizzy guards (Obstacle.makeDizzy), so they pass each other.
        f.getFilterData().groupIndex = -1;
        // The changed filter only reaches Box2D through setFilterData.
        f.setFilterData(f.getFilterData());
        register(b, p);
        return b;
    }

    /**
     * These three protected methods are hooks a subclass can override to draw a second player.
     */
    protected void drawPlayerShadows(SpriteBatch batch) {
        batch.draw(shadowEngine.floorShadow, weapon1.x - 50, getGame().getLevel().player1.y - 10, weapon1.getWidth(), 20);
    }

    protected void addWeapons(List<ISim3DObject> sorted) {
        sorted.add(weapon1);
    }

    protected void drawWeapon2(SpriteBatch batch) {
    }

    public void addProjectile(int id, int amount) {
        // Added to shots but not to free, so firing them takes them from the inventory.
        shots.put(id, shots(id) + amount);
        // When nothing is loaded, this reloads the weapon; otherwise it only refreshes the counts.
        if (loaded == null && selectedProjectile != null)
            selectProjectile(pick(selectedProjectile.id));
        else
            refreshPicker();
    }

    public void selectProjectile(int id) {
        PhysicProjectile p = getGame().database.getProjectile(id);
        // Ids unknown to the database change nothing.
        if (p == null)
            return;
        selectedProjectile = p;
        weaponSelector.setDrawable(new TextureRegionDrawable(game.tr(p.getIconTex())));
        // Any shot already loaded is dropped, whatever the new type's count.
        loaded = null;
        if (shots(id) > 0) {
            loaded = new Projectile(this);
            loaded.projectile = p;
            loaded.setTextureRegion(game.tr(p.tex));
            loaded.action = "loaded";
            weapon1.calculateProjectilePosition(loaded);
        }
        refreshPicker();
    }

    public void updateSpecials() {
        for (int i = 0; i < 4; i++)
            specials[i].setVisible(allowSpecials && !once.contains(i + 3) && getGame().getInventory().getAmount(2, i + 3) > 0);
    }

    public void unpause() {
        paused = false;
    }

    public void openShop() {
        // The shop dialog holds the game while it shows, so the pause ends here.
        paused = false;
        final TheWall g = getGame();
        if (g.shopData == null || g.shopData.articles == null) {
            new ShopRequest(g).send(new Runnable() {
                @Override
                public void run() {
                    new NewShopDialog(g, PlayScreen.this).show();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    new ConfirmationDialog(g, PlayScreen.this, "error", "", g.getMsg().get("networkError")).show();
                }
            });
        } else {
            new NewShopDialog(g, this).show();
        }
    }

    @Override
    public OrthographicCamera getCamera() {
        return camera;
    }

    @Override
    public boolean onTouch(Vector3 touch) {
        // Aiming starts only within 300 of the loaded shot, the same cap as the drag radius.
        aiming = loaded != null && !ended && !halted() && Vector2.dst(touch.x, touch.y, loaded.x, loaded.y) < 300;
        return aiming;
    }

    @Override
    public void onRelease(Vector3 touch) {
        // Drags of 30 or less cancel the shot.
        if (aiming && loaded != null && aiCircle.radius > 30) {
            // The launch speed RadarOverlay predicts, given as the force of one step on the shot's mass.
            float speed = aiCircle.radius * weapon1.force * 8 / 360 / 1.5f * getGame().getCharacter().character.strengthFactor;
            doShoot(speed * mass(loaded.projectile) / TIME_STEP, shootAngle);
        }
        stopDragging();
    }

    @Override
    public void onDrag(Vector3 touch) {
    }

    @Override
    public void onDragDist(Vector3 offset) {
        if (!aiming || loaded == null)
            return;
        // offset is the drag start minus now in x, and now minus start in y: pulling back aims forward.
        aiCircle.set(loaded.x, loaded.y, Math.min(300, offset.len()));
        // Pulling back 100 and down 100 gives offset (100, -100), so atan2(100, 100) yields 45
        // degrees.
        shootAngle = MathUtils.clamp(MathUtils.atan2(-offset.y, offset.x) * MathUtils.radDeg, weapon1.minAngle, weapon1.maxAngle);
        // Strength runs from 0 to 1 with the drag length.
        weapon1.setStrength(aiCircle.radius / 300);
        publishAngle();
    }

    @Override
    public void stopDragging() {
        aiming = false;
        aiCircle.radius = 0;
        weapon1.setStrength(0);
    }

    @Override
    public void killBody(Body body) {
        // removeValue compares identity and returns false for a body already removed, so a second
        // kill of the same body is ignored and nothing is queued twice.
        if (body != null && bodies.removeValue(body, true))
            dead.add(body);
    }

    @Override
    public float getDroolSpeed() {
        // Mega-run doubles the droolians' running speed.
        return megaRun ? 300 : 150;
    }

    /** A tomato splash: guards within radius metres of (x, y) get dizzy. */
    @Override
    public void tomato(float radius, float x, float y) {
        for (int i = 0; i < bodies.size; i++) {
            Object o = bodies.get(i).getUserData();
            // Guards are found by their texture names; x, y and radius are compared with body
            // positions, so they are in metres.
            if (o instanceof Obstacle && ("police".equals(((Obstacle) o).tex) || "dog".equals(((Obstacle) o).tex)) && bodies.get(i).getPosition().dst(x, y) < radius)
                ((Obstacle) o).makeDizzy(20f);
        }
    }

    @Override
    public void displayHint(int hintIndex) {
        // Each hint shows once per level, stays for 4 s, fades out over 1 s and is then removed.
        if (!once.add("hint" + hintIndex))
            return;
        NBContainer hint = new NBContainer(getGame(), getGame().textballoon, game.getText("playhint" + hintIndex));
        hint.setWrap(true);
        hint.setSize(800, 200);
        hint.setPosition(stage.getWidth() / 2 - 400, stage.getHeight() - 450);
        hint.addAction(Actions.sequence(Actions.delay(4), Actions.fadeOut(1), Actions.removeActor()));
        stage.addActor(hint);
    }

    @Override
    public void reachGoal(Projectile projectile, Body body) {
        Goal goal = getGame().getLevel().goal;
        // Only the goal's projectile counts, once per projectile, and nothing counts after the
        // level has ended.
        if (ended || projectile.projectile.id != goal.reachWhat || !once.add(projectile))
            return;
        projectile.action = "fade";
        fadeObject(projectile, body);
        reached++;
        droolDisplay.add(1);
        vehicle.loaded++;
        score(goal.scoreWhenReach);
        // Reach sound 1 plays for the first delivery, 3 for the one that wins, and 2 for any in
        // between.
        getGame().playReach(reached >= goal.reachAmount ? 3 : reached == 1 ? 1 : 2);
        if (reached >= goal.reachAmount)
            win();
    }

    @Override
    public void addEffect(String s, float x, float y, float z) {
        // z is the impact speed; light touches leave no effect.
        if (z > 2)
            addEffect(s, x, y);
    }

    @Override
    public void addEffect(String s, float x, float y) {
        TheWall g = getGame();
        // An animation is picked by name, and a loaded particle effect of the same name plays as
        // well, so one call can start both.
        Animation<TextureRegion> a = "explosion".equals(s) ? g.explosion : "puff".equals(s) ? g.puff : "tomato".equals(s) ? g.tomatosplash
                : "pumpkin".equals(s) ? g.pumpkinsplash : "water".equals(s) ? g.watersplash : "splash".equals(s) ? g.floorsplash : null;
        if (a != null)
            effect(new AnimationEffectActor(g, s, a), x, y);
        if (g.getManager().isLoaded("data/" + s + ".party"))
            effect(new ParticleEffectActor(g, s), x, y);
    }

    private void effect(Actor actor, float x, float y) {
        actor.setPosition(x, y);
        effects.addActor(actor);
    }

    @Override
    public void removeObstacle(Obstacle obstacle, Body body, boolean collision) {
        // An obstacle counts once, however many hits report it; only removal by collision scores.
        if (!once.add(obstacle))
            return;
        if (collision)
            score(obstacle.score);
        if (obstacle instanceof Chips) {
            chipsDisplay.addChips(1);
            foodDisplay.add(1);
            getGame().playAddScore();
            addEffect("chips", obstacle.x, obstacle.y);
        }
        fadeObject(obstacle, body);
    }

    @Override
    public Array<Body> getBodies() {
        return bodies;
    }

    @Override
    public void stopTrajectory(Projectile projectile) {
        if (projectile == flight)
            flight = null;
    }

    /** Pushes dynamic bodies within radius metres of (x, y) away and takes a life from obstacles there. */
    @Override
    public void explode(int rays, float radius, float power, float x, float y) {
        // A copy, since reduceLife may kill bodies and change bodies.
        Array<Body> near = new Array<Body>(bodies);
        for (int i = 0; i < near.size; i++) {
            Body b = near.get(i);
            Vector2 away = new Vector2(b.getPosition()).sub(x, y);
            float distance = away.len();
            if (distance > radius)
                continue;
            if (b.getType() == BodyDef.BodyType.DynamicBody)
                b.applyLinearImpulse(away.nor().scl(power / WORLD_RESO * (1 - distance / radius)), b.getWorldCenter(), true);
            // An obstacle in range loses one life per explosion.
            if (b.getUserData() instanceof Obstacle && own(b) && ((Obstacle) b.getUserData()).remainLife > 0)
                ((Obstacle) b.getUserData()).reduceLife(null);
        }
    }

    @Override
    public void kill(Projectile projectile) {
        projectile.isRemoved = true;
        killBody(projectile.body);
    }

    @Override
    public void die(Body body, Projectile projectile, WorldBody killer) {
        // The die action takes it out of droolsLeft at once, before flush destroys its body.
        projectile.action = "die";
        if ("dog".equals(killer.tex))
            getGame().playOuchDog();
        else if ("police".equals(killer.tex))
            getGame().playOuchPolice();
        else
            getGame().playOuch();
        addEffect("puff", projectile.x, projectile.y);
        killBody(body);
    }

    /** Draws the effects, once per frame however many projectiles ask. */
    @Override
    public void drawBackgroundEffects(SpriteBatch batch) {
        if (!effectsDrawn)
            effects.draw(batch, 1);
        effectsDrawn = true;
    }

    @Override
    public void setClimbMode(boolean isClimbing, Body body) {
        // A climbing body ignores gravity and moves at a vertical speed derived from its own
        // speed.y.
        body.setGravityScale(isClimbing ? 0 : 1);
        if (isClimbing)
            body.setLinearVelocity(0, ((Projectile) body.getUserData()).speed.y / WORLD_RESO * 10 * TIME_STEP);
    }

    @Override
    public void fadeObject(final WorldBody worldBody, final Body body) {
        // Each body fades once; after 1 s it is killed only if the object still owns it, so a body
        // already killed and possibly reused is not killed again.
        if (body == null || !once.add(body))
            return;
        worldBody.faderTime = 1;
        stage.addAction(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (worldBody.body == body)
                    killBody(body);
            }
        })));
    }

    @Override
    public void runOnAction(Runnable runnable) {
        // Callbacks made during world.step can queue changes to the world here, to be run after
        // the step.
        actions.add(runnable);
    }

    @Override
    public boolean runLeft() {
        return left.isPressed();
    }

    @Override
    public boolean runRight() {
        return right.isPressed();
    }

    @Override
    public void tap(Vector3 gameSpace) {
        if (projectilePopup.isVisible())
            projectilePopup.hide();
    }

    @Override
    public boolean canCamera() {
        // While aiming, the drag sets the shot and the camera stays still.
        return !aiming;
    }

    @Override
    public World getWorld() {
        // Null after onEnd until the next onStart.
        return world;
    }
}

/*
 * Draws a catapult from an arm region plus either a front or a rear base region, and computes
 * where a projectile should appear from the arm's rotation and flip. setType loads the regions and
 * geometry, and setStrength turns the arm. calculateProjectilePosition reuses the pivot and angle
 * that draw uses. startAnimation queues timed actions that act runs each frame, while act also
 * winds the arm back over the first quarter second.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.component.AnimatedImage;
import com.galderio.catapultbase.component.CataMoveAction;
import com.galderio.catapultbase.component.CataRotateByAction;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Catapult extends WorldBody {
    /**
     * Offset from the catapult position to the arm's drawing corner, used both in draw and in
     * projectile placement.
     */
    private int spoonDx;
    private int spoonDy;
    /**
     * Point on the arm region, in unscaled pixels, where the projectile appears before rotation.
     */
    protected int spoonProjX;
    protected int spoonProjY;
    protected int animationIndex;
    public int loadSound = 0;
    public int shootSound = 2;

    protected final MainGame game;

    protected final AnimatedImage ai;

    /**
     * Arm pivot within the arm region, in unscaled pixels, multiplied by scale wherever it is
     * used.
     */
    private float spoonOrigX;
    private float spoonOrigY;

    /**
     * Arm angle set by setStrength. Drawing uses spoonRot minus spoonCorr, so at zero strength the
     * arm sits at -spoonCorr degrees.
     */
    private float spoonRot;
    private float spoonCorr;
    /**
     * Arm rotation at full strength.
     */
    private float spoonMax;

    /**
     * Arm rotation captured when the launch animation starts; act winds spoonRot down from it.
     */
    protected float startRot;

    /**
     * setType overwrites these three values; the constructor's setType(1) sets force to 6, so the
     * initial 10 is not kept.
     */
    public float minAngle = 25; // minimum launch angle
    public float maxAngle = 80; // maximum launch angle
    public float force = 10f; // launch force

    /**
     * Seconds since startAnimation; act clears animating once this passes 1.
     */
    protected float aniTimer;
    protected boolean animating = false;

    protected TextureRegion spoon;
    protected TextureRegion base;
    /**
     * After setType, one of base and baseback is null depending on type, so code needing a width
     * picks whichever one is set.
     */
    private TextureRegion baseback;
    protected TextureRegion wheels;

     /**
      * Factor applied to every region size and pivot: 0.5 for type 1 and 1 for the other types.
      */
     private float scale;

    private boolean flip;

    /**
     * Own action queue, run by act.
     */
    protected Array<Action> actions = new Array<Action>();

    /**
     * Scratch vector overwritten by each projectile calculation.
     */
    protected Vector2 tmp = new Vector2();

    public Catapult(MainGame game) {
        // ai is created before setType because getWidth and getHeight, called at the end of
        // setType, read from it.
        this.game = game;
        ai = new AnimatedImage(game.catapult);
        ai.stopAnimation();
        setType(1);
    }

    /**
     * Sets the catapult type, depending on type parameter.
     * 0 - Mexico catapult
     * 10 - USA catapult
     * 1 - default catapult
     * @param type The catapult type.
     */
    public void setType(int type) {
    		// Types 0 and 10 share geometry and differ only in region names and launch limits. Any
    		// other type except 1 keeps the previous settings, but width and height are still
    		// recomputed.
    		if (type == 0) {
    			minAngle = 35;
    	        maxAngle = 70;
    	        force = 5f;
    	        
    	        loadSound = 0;
    	        shootSound = 2;
    	        
    	        wheels = null;
    	        spoon = game.tr("catapult_mexico_01_arm");
    	        baseback = game.tr("catapult_mexico_01_base");
    	        base = null;
    	        
    	        scale = 1f;
    	        spoonMax = 75;
    	        spoonCorr = 65;
    	        spoonOrigX = 218f;
    	        spoonOrigY = 28f;
    	        spoonDx = -162;
    	        spoonDy = 43;
    	        spoonProjX = 25;
    	        spoonProjY = 60;
        	} else if (type == 10) {
            minAngle = 30;
            maxAngle = 75;
            force = 5.5f;
            
            loadSound = 0;
            shootSound = 2;
            
            wheels = null;
            spoon = game.tr("blue_catapult_usa_arm");
            baseback = game.tr("blue_catapult_usa_base");
            base = null;
            
            scale = 1f;
            spoonMax = 75;
            spoonCorr = 65;
            spoonOrigX = 218f;
            spoonOrigY = 28f;
            spoonDx = -162;
            spoonDy = 43;
            spoonProjX = 25;
            spoonProjY = 60;
    	} else if (type == 1) {
        	minAngle = 25;
            maxAngle = 80;
            force = 6f;
            
            loadSound = 0;
            shootSound = 2;
            
            wheels = null;
            // Region names are built from the type, so type 1 loads catapulta-spoon_01 and
            // catapulta_01.
            spoon = game.tr("catapulta-spoon_0" + type);
            base = game.tr("catapulta_0" + type);
            baseback = null;
            
            scale = .5f;
            spoonMax = 75;
            spoonCorr = 45;
            spoonOrigX = 400f;
            spoonOrigY = 40f;
            spoonDx = -80;
            spoonDy = 95;
            spoonProjX = 35;
            spoonProjY = 105;
    	}
        
        // Width and height come from the animated image, not from the regions just loaded.
        width = getWidth();
        height = getHeight();
    }

    public void setAnimationIndex(int index) {
        animationIndex = index;
    }

    /**
     * Calculate position to create projectile, taking into account the catapult
     * flip, spoon position and angle.
     *
     * @param pos
     */
    public void calculateProjectilePosition(Vector2 pos) {
    	// The spawn point is taken relative to the arm pivot, rotated by the drawing angle, then
    	// moved back. For type 1 the offset before rotation is (35*0.5-400*0.5, 105*0.5-40*0.5) =
    	// (-182.5, 32.5). When flipped, the angle is negated and x is measured from the right edge
    	// of whichever base region is set.
    	if (flip) {
            tmp.set(spoonProjX * scale - spoonOrigX * scale, spoonProjY * scale - spoonOrigY * scale);
            tmp.rotate(-(spoonRot - spoonCorr));
            tmp.add(spoonOrigX * scale, spoonOrigY * scale);

            pos.x = x + tmp.x + (baseback != null ? baseback : base).getRegionWidth() * scale - spoonDx;
            pos.y = y + tmp.y + spoonDy;
        } else {
            tmp.set(spoonProjX * scale - spoonOrigX * scale, spoonProjY * scale - spoonOrigY * scale);
            tmp.rotate(spoonRot - spoonCorr);
            tmp.add(spoonOrigX * scale, spoonOrigY * scale);

            pos.x = x + tmp.x + spoonDx;
            pos.y = y + tmp.y + spoonDy;
        }
    }

    /**
     * Here the angle is never negated. Flipping only mirrors x, so its distance from the left edge
     * becomes its distance from the right edge of the base region; y is unchanged.
     */
    public void calculateProjectilePosition(Projectile projectile) {
        tmp.set(spoonProjX * scale - spoonOrigX * scale, spoonProjY * scale - spoonOrigY * scale);
        tmp.rotate(spoonRot - spoonCorr);
        tmp.add(spoonOrigX * scale, spoonOrigY * scale);

        projectile.x = x + tmp.x + spoonDx;
        projectile.y = y + tmp.y + spoonDy;
        
        if (flip) {
            projectile.x = x + (baseback != null ? baseback : base).getRegionWidth() * scale - (tmp.x + spoonDx);
        }
    }

    /**
     * Set strength of catapult spoon, which in turn will define the projectile
     * angle.
     *
     * @param strength A value between 0 and 1, depending on how much force the
     *                 user applied to the spoon.
     */
    public void setStrength(float strength) {
        // Example for type 1: strength 0.5 gives spoonRot 37.5, so the arm is drawn at 37.5 - 45 =
        // -7.5 degrees. Values outside 0 to 1 are not clamped.
        spoonRot = strength * spoonMax;
    }

    @Override
    public void draw(SpriteBatch batch, PlayScreenInterface psi, float parentAlpha) {
        // Draw order sets layering: rear base first, then the arm, then the front base over the
        // arm.
        if (!flip) {
        	if (baseback != null)
        		batch.draw(baseback, x, y, baseback.getRegionWidth() / 2, baseback.getRegionHeight() / 2,
                        baseback.getRegionWidth() * scale, baseback.getRegionHeight() * scale, 1f, 1f, rotation);
            
        	batch.draw(spoon, x + spoonDx, y + spoonDy, spoonOrigX * scale, spoonOrigY * scale,
                    spoon.getRegionWidth() * scale, spoon.getRegionHeight() * scale, 1f, 1f, spoonRot - spoonCorr);
        	
        	if (base != null)
        		batch.draw(base, x, y, base.getRegionWidth() / 2, base.getRegionHeight() / 2,
                        base.getRegionWidth() * scale, base.getRegionHeight() * scale, 1f, 1f, rotation);
        } else {
        	// Negative widths mirror each region, and x is shifted right by the scaled width so
        	// the mirrored image covers the same span.
        	if (baseback != null)
        		batch.draw(baseback, x + baseback.getRegionWidth() * scale, y, baseback.getRegionWidth() / 2, baseback.getRegionHeight() / 2,
                        -baseback.getRegionWidth() * scale, baseback.getRegionHeight() * scale, 1f, 1f, rotation);
            
        	// The mirrored arm spans getWidth() * scale and negates its angle, as the flipped
        	// Vector2 calculation does.
        	batch.draw(spoon, x + this.getWidth() * scale - spoonDx, y + spoonDy, -spoonOrigX * scale, spoonOrigY * scale,
        			-spoon.getRegionWidth() * scale, spoon.getRegionHeight() * scale, 1f, 1f, -(spoonRot - spoonCorr));
            
        	if (base != null)
        		batch.draw(base, x + base.getRegionWidth() * scale, y, base.getRegionWidth() / 2, base.getRegionHeight() / 2,
                        -base.getRegionWidth() * scale, base.getRegionHeight() * scale, 1f, 1f, rotation);
        }
    }

    @Override
    public void act(float delta) {
        Array<Action> actions = this.actions;
        if (actions.size > 0 ) {
            for(int i = 0; i < actions.size; i++ ) {
                Action action = actions.get(i);
                // An action may change the list while acting, so the finished action is found
                // again by identity before removal. i is stepped back so the next entry is not
                // skipped.
                if (action.act(delta) && i < actions.size ) {
                    int actionIndex = actions.get(i) == action ? i : actions.indexOf(action, true);
                    if (actionIndex != -1) {
                        actions.removeIndex(actionIndex);
                        action.setActor(null);
                        i--;
                    }
                }
            }
        }
        
        // The animated image follows the catapult position and supplies the current animation
        // frame index.
        ai.setPosition(x, y);
        ai.act(delta);
        setAnimationIndex(ai.getAnimationIndex());
        aniTimer += delta;
        
        // Example: with startRot 60, at aniTimer 0.1 the arm is at 60 - 0.1*60*4 = 36, and it
        // reaches 0 at 0.25 s. Later frames no longer change spoonRot.
        if (aniTimer > 1f) {
            animating = false;
        } else if (animating && aniTimer <= .25f) {
            // hard-code a reverse animation
            spoonRot = startRot - aniTimer * startRot * 4f;
        }
    }

    @Override
    public float getLeftX() {
        return x;
    }

    @Override
    public float getBottomY() {
        return y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScaleX() {
        return ai.getScaleX();
    }

    /**
     * After construction ai is set, so the size comes from the animated image.
     */
    public float getWidth() {
        if (ai == null) {
        	if (base != null) {
        		if (baseback != null)
        			return ((base.getRegionWidth() > baseback.getRegionWidth()) ? base : baseback).getRegionWidth();
        		return base.getRegionWidth();
        	} else {
        		return baseback.getRegionWidth();
        	}
        }
        return ai.getWidth();
    }

    public float getHeight() {
        if (ai == null) {
        	if (base != null) {
        		if (baseback != null)
        			return ((base.getRegionHeight() > baseback.getRegionHeight()) ? base : baseback).getRegionHeight();
        		return base.getRegionHeight();
        	} else {
        		return baseback.getRegionHeight();
        	}
        }
        return ai.getHeight();
    }

    public void startAnimation() {
        // Ignored while a launch is in progress, so a second call cannot queue a second set of
        // actions.
        if (animating) return;
        if (ai != null) ai.startAnimation();
        animating = true;
        aniTimer = 0f;
        startRot = spoonRot;
        // The arm winds back from 0 to 0.25 s in act. The moves start at 0.25 and 0.5 s, the tilts
        // by -65 and +65 at 0.25 and 0.75 s, and the reset runs at 1.1 s. x and y are read now, so
        // the second move targets the starting position.
        addAction(Actions.delay(.25f, new CataMoveAction(this, x, y + 50f, .25f, Interpolation.sineOut)));
        addAction(Actions.delay(.5f, new CataMoveAction(this, x, y, .25f, Interpolation.sineIn)));
        addAction(Actions.delay(.25f, new CataRotateByAction(this, -65f, .25f)));
        addAction(Actions.delay(.75f, new CataRotateByAction(this, 65f, .25f)));
        // Restores position, clears rotation and strength, and ends the animation, even though act
        // may already have cleared animating at 1 s.
        addAction(Actions.delay(1.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                setPosition(x, y);
                setRotation(0f);
                animating = false;
                setStrength(0f);
            }
        })));
    }

    public void addAction(Action action) {
        actions.add(action);
    }

    /**
     * Queued actions are not cleared, so pending moves and the 1.1 s reset still run in act
     * afterwards.
     */
    public void stopAnimation() {
        if (ai != null) ai.stopAnimation();
        animating = false;
        setPosition(x, y);
        setRotation(0f);
        animating = false;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;

        if (body != null) {
            // Divides pixel positions by WORLD_RESO to get world units. The body sits a quarter
            // width left of x and 30 pixels below the top; with width 200 its x is x - 50.
            body.setTransform((this.x - getWidth() / 4) / PlayScreenInterface.WORLD_RESO,
                    (this.y + getHeight() - 30f) / PlayScreenInterface.WORLD_RESO, rotation);
        }
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return this.rotation;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isFlip() {
        return this.flip;
    }

    @Override
    public void hit(PlayScreenInterface psi, Body bodyA, Body bodyB, float force) {
        // Only hits from projectiles are logged, and the catapult has no other reaction.
        if (bodyB.getUserData() != null && bodyB.getUserData() instanceof Projectile) {
            game.debugLog("Catapult got hit by projectile " + ((Projectile) bodyB.getUserData()).projectile.id );
        }

    }
}

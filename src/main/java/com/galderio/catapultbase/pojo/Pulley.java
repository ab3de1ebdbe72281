/*
 * Obstacle that hangs from a separate rope body until something touches the rope. Contact with the
 * rope removes the rope body, switches the pulley to the "fall" state, and hands the pulley body
 * to a posted runnable that turns it into a dynamic body under gravity. The next hit after that
 * ends the fall. From then on, `act` takes the texture from the pulley animation, and `draw` uses
 * three layouts: hanging with its rope, falling, and landed.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Pulley extends Obstacle {
    
    public Body ropeBody;
    protected boolean hanging=true;
    
    /**
     * Copies the listed layout and physics fields from a plain obstacle. The body, rope body,
     * action and rotation are not copied.
     */
    public Pulley(Obstacle o){
        this.tex = o.tex;
        this.x = o.x;
        this.y = o.y;
        this.z = o.z;
        this.remainLife = o.remainLife;
        this.contactAction = o.contactAction;
        this.damping = o.damping;
        this.density = o.density;
        this.width = o.width;
        this.height = o.height;
        this.friction = o.friction;
        this.hitSound = o.hitSound;
        this.shape = o.shape;
        this.isFlying = o.isFlying;
        this.isStatic = o.isStatic;
        this.restitution = o.restitution;
        this.score = o.score;
        hanging = true;
    }
    
    @Override
    public void draw(SpriteBatch batch,PlayScreenInterface screen, float delta) {
        // The drawn size is forced to 350 by 458 on every draw, whatever the copied size was.
        width = 350;
        height = 458;

        if (hanging) {
            batch.draw(getTextureRegion(), x - width / 2, y - height / 2, width / 2, height / 2, width, height, 1, 1, rotation);
            float rw = screen.getGame().rope.getRegionWidth();
            float rh = screen.getGame().rope.getRegionHeight();
            TextureRegion rope = screen.getGame().rope;
            // The rope sprite is drawn just above the pulley's top edge, offset 4 right and 4
            // down.
            batch.draw(rope, x - rw / 2 + 4, y + height / 2 - 4, rw / 2, rh / 2, rw, rh, 1, 1, rotation);

        } else {
            if ("fall".equals(action)) {
                // While falling, the stored texture region is cleared and a separate falling image
                // is drawn instead.
                setTextureRegion(null);
                batch.draw(screen.getGame().fallpulley, x - width / 2, y - height / 2, width / 2, height / 2, width, screen.getGame().fallpulley.getRegionHeight(), 1, 1, rotation);
            } else
                batch.draw(getTextureRegion(), x - width / 2, y - height / 2, width / 2, height / 2, width, getTextureRegion().getRegionHeight(), 1, 1, rotation);
        }
    }

    @Override
    public void hit(PlayScreenInterface p,Body b,Body b2,float force){
        // A contact involving the rope releases the pulley. This branch returns early, so the
        // obstacle's normal hit handling is skipped.
        if (b==ropeBody||b2==ropeBody){
            hanging = false;
            
            p.killBody(ropeBody);
            ropeBody=null;
            
            action = "fall";
            p.addEffect("puff",x+4,y+height/2+45);
            // The body changes are deferred to a runnable posted to the application, which runs on
            // a later frame instead of inside `hit`.
            Gdx.app.postRunnable(new Runnable(){
                public void run(){
            body.setType(BodyDef.BodyType.DynamicBody);
            body.setFixedRotation(false);
            body.setGravityScale(1f);
            body.setAwake(true);
            sleeping=false;
            remainLife=-1;
                }
            });
            return;
        }
        // The first hit after release ends the fall state and restarts the animation clock.
        if (!hanging&&"fall".equals(action)){
            aniTimer=0;
            action="";
        }
        super.hit(p,b,b2,force);
    }

    @Override
    public void act(float delta){
        super.act(delta);
        // After the fall has ended, the texture follows the pulley animation frame for the current
        // `aniTimer`.
        if (!hanging&&!"fall".equals(action)) setTextureRegion(screen.getGame().pulleyani.getKeyFrame(aniTimer));
    }
}

/*
 * Catapult variant drawn as a legged spaceship with a rotating cabin. setType fills in fixed
 * aiming limits, force, sound indexes and textures, and removes the wheels. setStrength turns the
 * input into the aim angle. That angle both rotates the cabin in draw and swings the projectile
 * spawn point around the ship's base.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Spaceship extends Catapult {
	private TextureRegion footleft;
	private TextureRegion footmid;
	private TextureRegion footright;
	private TextureRegion shadow;
	private TextureRegion cabin;
	private float angle;

	public Spaceship(MainGame game)
	{
		super(game);
		setType(2);
	}
	 
	@Override
	public void setType(int type)
	{
		minAngle = 45f;
		maxAngle=135f;
		force=8f;
		loadSound=0;
		shootSound=2;
		wheels=null;
		angle=0;
		footleft=game.tr("spaship_lleft-eg");
		footmid=game.tr("spaship_mid-leg");
		footright=game.tr("spaship_right-eg");
		shadow=game.tr("spaceship_shadow");
		cabin=game.tr("spaceship_cabin");
	}
	
	@Override
	public void calculateProjectilePosition(Vector2 pos)
	{
		// Rotates a 200-unit upward offset counterclockwise by the aim angle. For example, angle
		// 45 gives roughly (-141.4, 141.4) from x, y.
		tmp.set(0,200);
		tmp.rotate(angle);
		pos.x=x+tmp.x;
		pos.y=y+tmp.y;
	}

	@Override
	public void calculateProjectilePosition(Projectile p)
	{
		tmp.set(0,200);
		tmp.rotate(angle);
		p.x=x+tmp.x;
		p.y=y+tmp.y;
	}
	
	@Override
	public void setStrength(float s)
	{
		// Maps strength linearly to degrees, so a strength of 1 tilts the aim to 45.
		angle=s*45f;
	}
	
	@Override
	public void draw(SpriteBatch batch, PlayScreenInterface psi,
			float delta) {
		
		// The left foot starts 230 left of x and the right foot ends 230 right of it, so the legs
		// span 460 centered on x.
		batch.draw(footleft,x-230,y,footleft.getRegionWidth(),footleft.getRegionHeight());
		batch.draw(footmid,x-footmid.getRegionWidth()/2,y+50,footmid.getRegionWidth(),footmid.getRegionHeight());
		batch.draw(footright,x+230-footright.getRegionWidth(),y,footright.getRegionWidth(),footright.getRegionHeight());
		// The cabin sits 200 above the base and rotates about its own center by the aim angle.
		batch.draw(cabin,x-cabin.getRegionWidth()/2,y+200,cabin.getRegionWidth()/2,cabin.getRegionHeight()/2,cabin.getRegionWidth(),cabin.getRegionHeight(),1,1,angle);
		// The shadow is drawn last, so it lands on top of the legs and cabin.
		batch.draw(shadow,x-shadow.getRegionWidth()/2,y,shadow.getRegionWidth(),shadow.getRegionHeight());
	}
	
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
	}
	
 
	
	public void startAnimation()
	{
		ai.startAnimation();
		animating=true;
		aniTimer=0;
	}
	
	public void addAction(Action ac)
	{
		actions.add(ac);
	}

	public void stopAnimation()
	{
		ai.stopAnimation();
		animating=false;
	}

	
}

/*
 * Wall body whose left edge is x and whose vertical center is y. Its texture is scaled to fill the
 * height. Each hit plays sound 3 after the base handling. A Z of 1 sorts walls ahead of default
 * bodies in the draw order.
 */
package com.galderio.catapultbase.pojo;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.galderio.catapultbase.screens.PlayScreenInterface;

public class Wall extends WorldBody {

	
	@Override
	public float getLeftX() {
		return x;
	}
	
	@Override
	public float getBottomY() {
		return y-height/2;
	}
	
	@Override
	public void hit(PlayScreenInterface psi, Body body,Body b,
			float force) {
		super.hit(psi, body,b, force);
		psi.getGame().playSound(3);
	};
	
	@Override
	public void draw(SpriteBatch batch, PlayScreenInterface psi, float delta)

	{
		// A vertical scale factor, which is also applied to the drawn width. For example, height
		// 50 on a 100-pixel texture gives 0.5.
		float scale = (height/ getTextureRegion().getRegionHeight());

		if (tex.startsWith("blue"))
		{
			// The scaled texture's right edge ends at x+143+15*scale+width/2. Only this horizontal
			// constant differs by texture prefix: 143 for blue, 100 for orange, 83 otherwise.
			batch.draw(getTextureRegion(),
				x+143+15*scale+width/2-getTextureRegion().getRegionWidth()*scale,
				y-height/2,
			getTextureRegion().getRegionWidth()/2, 
			getTextureRegion().getRegionHeight()/2,
			getTextureRegion().getRegionWidth()*scale,  
			height,
			1,
			1,
			rotation);
		}
		else if (tex.startsWith("orange"))
		{
			batch.draw(getTextureRegion(),
					x+100+15*scale+width/2-getTextureRegion().getRegionWidth()*scale,
					y-height/2,
				getTextureRegion().getRegionWidth()/2, 
				getTextureRegion().getRegionHeight()/2,
				getTextureRegion().getRegionWidth()*scale,  
				height,
				1,
				1,
				rotation);
		}
		else 
		{
			batch.draw(getTextureRegion(),
					x+83+15*scale+width/2-getTextureRegion().getRegionWidth()*scale,
					y-height/2,
				getTextureRegion().getRegionWidth()/2, 
				getTextureRegion().getRegionHeight()/2,
				getTextureRegion().getRegionWidth()*scale,  
				height,
				1,
				1,
				rotation);
			}
 
	}

	/* (non-Javadoc)
	 * @see com.galderio.catapultbase.pojo.ISim3DObject#getZ()
	 */
	@Override
	public float getZ() {
		// Under compareTo, a higher Z sorts first, so walls come before bodies using the default
		// 0.
		return 1;
	}

	
	
}

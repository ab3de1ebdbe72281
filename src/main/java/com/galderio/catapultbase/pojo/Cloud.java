/*
 * Scenery body with a depth value; init sizes it from its texture.
 */
package com.galderio.catapultbase.pojo;

import com.galderio.catapultbase.MainGame;

public class Cloud extends WorldBody {
	
	public float z;
	
	public void init(MainGame game) {
		// Takes the pixel width of the resolved texture region.
		width = game.tr(tex).getRegionWidth();
	}
	
}

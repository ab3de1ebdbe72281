/*
 * Episode record whose lock state follows a stored unlock value. It also builds the background
 * texture name from the episode id, side and difficulty.
 */
package com.galderio.catapultbase.pojo;

import java.util.LinkedList;
import java.util.List;

public class Episode {
	public int id;

	public String name;
	public int done;
	public int levelCount;
	public int side;// 0: mexico, otherwise usa
	public boolean locked = true;
	public List<Background> backgrounds = new LinkedList<Background>();
	public String background;
	public String image;
	public boolean unavail = false;
	public boolean autoRun = false;
	public int price;

	public long score;

	private long unlocked;// below 1000 means locked

	/**
	 * Values below 1000 lock the episode, so 999 locks and 1000 unlocks.
	 */
	public void setUnlocked(long l) {
		unlocked = l;
		if (l < 1000)
			locked = true;
		else
			locked = false;
	}

	public long getUnlocked() {
		return unlocked;
	}

	/**
	 * With id 2, side 0 and diff 3 this yields "blue_levels_mexico_bg_03"; ids other than 2, 3,
	 * 102 and 103 stay orange.
	 */
	public String getBackgroundFor(int diff) {

		String country = ((side == 0) ? "mexico" : "usa");
		String color = "orange";
		if (id == 2 || id == 102)
			color = "blue";
		if (id == 3 || id == 103)
			color = "purple";

		// The literal "_0" prefix is always added, so diff 12 gives "_012".
		return color + "_levels_" + country + "_bg_0" + diff;

	}

}

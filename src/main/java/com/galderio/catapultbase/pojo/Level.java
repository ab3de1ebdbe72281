/*
 * Level definition and saved progress. It holds the scene contents, allowed weapons and
 * projectiles, wind settings and automatic-spawn settings. Stars and score only ever rise through
 * their setters. locked only changes from true to false, when stars are earned or an unlock time
 * in the past is stored.
 */
package com.galderio.catapultbase.pojo;

import java.util.LinkedList;
import java.util.List;

public class Level {
	public int id;
	/**
	 * Starts empty rather than null, so getJson never returns null unless null is set.
	 */
	private String json = "";
	private long unlock;

	private int stars;
	public float width, height;

	private int score;
	private int food;
	public int episode;

	public String bgColor;
	public PlayerData player1, player2;
	public List<Decoration> deco = new LinkedList<Decoration>();
	public List<Obstacle> obstacles = new LinkedList<Obstacle>();
	public List<Floor> floor = new LinkedList<Floor>();
	public Goal goal;
	public Wall wall;

	public List<Background> backgrounds = new LinkedList<Background>();
	public int time;

	// allowed projectile
	public List<Integer> allowedWeapons = new LinkedList<Integer>();
	public List<Integer> allowedProjectiles = new LinkedList<Integer>();

	public List<FreeProjectiles> free = new LinkedList<FreeProjectiles>();
	public List<FreeProjectiles> recommended = new LinkedList<FreeProjectiles>();

	public String hintText;
	public String music;

	public boolean locked = true;
	public boolean needDownload = false;

	public float wind = 0;
	public float windMin = 0;
	public float windMax = 0;
	public float windMinDuration = 0;
	public float windMaxDuration = 0;
	/**
	 * A value above 0 switches wind to gradual transitions; Flag reads it to pick its cloth
	 * behaviour.
	 */
	public float windTansDuration = 0; // gradual change
	public boolean hasLadders=false;
	public boolean hasWind=false;

	public int autoMexicans = 0;
	public float autoMexicanSpeed = 0;
	public float autoTimer = 8;

	public void setNumber(String id) {
		// Parses a decimal id; input that isn't numeric makes Integer.parseInt throw
		// NumberFormatException.
		this.id = Integer.parseInt(id);
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

	public void setStars(int s) {
		// Keeps the best result: stored 3 and new 1 stays 3. Any positive s unlocks, even when it
		// doesn't raise the stars.
		stars = Math.max(getStars(), s);
		if (s > 0)
			locked = false;
	}

	public int getStars() {
		return stars;
	}

	public void setUnlock(long l) {
		unlock = l;
		// l is compared with milliseconds since the epoch; 0 or a future time leaves the lock
		// unchanged.
		if (l > 0 && l < System.currentTimeMillis())
			locked = false;
	}

	public long getUnlock() {
		return unlock;
	}

	public String getNumber() {
		return Integer.toString(id);
	}

	public void setEpisode(int episodeId) {
		episode = episodeId;
	}

	public int getEpisode() {
		return episode;
	}

	public boolean isProjectileAllowed(int projectileId) {
		// Linear scan; an empty list allows nothing.
		for (int id : allowedProjectiles) {
			if (id == projectileId)
				return true;
		}
		return false;
	}

	public boolean isWeaponAllowed(int id) {
		for (int weapon : allowedWeapons) {
			if (weapon == id)
				return true;
		}
		return false;
	}

	public void setScore(int score) {
		// Keeps the highest score seen, so a lower score is ignored.
		this.score = Math.max(this.score, score);
	}

	public int getScore() {
		return score;
	}

	public void setFood(int food) {
		this.food = food;
	}

	public int getFood() {
		return food;
	}
}

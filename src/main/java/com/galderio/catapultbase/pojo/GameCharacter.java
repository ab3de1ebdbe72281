/*
 * Character with display and team data and ability modifiers. The score and strength factors
 * default to 1, extra time defaults to 0, and it can grant free projectiles.
 */
package com.galderio.catapultbase.pojo;

/**
 * Special ability character
 */
public class GameCharacter {
	public int id;
	public String tex;
	public String selectedTex;
	public String name;
	public String team;
	public String button;
	public int side;

	// ability
	public int additionalTime = 0;
	public float scoreFactor = 1;
	public float strengthFactor = 1;
	public int freeProjectileId;
	public int freeProjectileAmount;
}

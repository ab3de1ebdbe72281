/*
 * Server reply with a player's coins, team counts and next challenge and wheel times.
 */
package com.galderio.catapultbase.communication.Objects;

public class PlayerResponse extends ResponseCodeObject{
	public String id;
	public int teamside1;
	public int coins;
	public int teamtotal;
	
	public long nextChallenge;
	public long nextWheel;
	
}

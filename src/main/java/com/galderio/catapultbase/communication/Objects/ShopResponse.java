/*
 * Shop reply: the item sid, type and amount, plus coins and next challenge and wheel times.
 */
package com.galderio.catapultbase.communication.Objects;

public class ShopResponse  extends ResponseCodeObject{
	public int sid;
	public int type;
	public int amount;
	
	public int coins;
	
	public long nextChallenge;
	public long nextWheel;
	
	public String id;
}

/*
 * Level goal body holding targets, reward, hint position, text id and star thresholds.
 */
package com.galderio.catapultbase.pojo;

public class Goal extends WorldBody {
	public int reachWhat;
	public int reachAmount;
	public int reachAni=0;
	public int scoreWhenReach;
	public int hintX;
	public int hintY;
	public int goalText;
	public int collectAmount;
	public int stars2, stars3;
}

/*
 * Owned character pairing a base character, side and body shape with six equipped item slots held
 * as ints.
 */
package com.galderio.catapultbase.pojo;

public class InventoryCharacter {
	public String name;
	public GameCharacter character;
	public int side;
	public int bodyShape;

	// items
	public int shoes;
	public int weapon;
	public int necklace;
	public int ring;
	public int bracelet;
	public int talisman;
}

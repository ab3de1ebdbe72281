/*
 * Grants an amount of the projectile with this id; type defaults to 1.
 */
package com.galderio.catapultbase.pojo;

public class FreeProjectiles {
	public int id;
	public int amount;
	public int type = 1;
}

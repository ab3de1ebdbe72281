/*
 * Obstacle subtype adding no fields or behaviour of its own.
 */
package com.galderio.catapultbase.pojo;

public class Brick extends Obstacle {
	
}

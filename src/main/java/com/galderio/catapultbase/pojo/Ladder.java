/*
 * Obstacle copy that is always forced to be static and flying, whatever the source says.
 */
package com.galderio.catapultbase.pojo;

public class Ladder extends Obstacle {

	public Ladder(Obstacle oc) {
		tex = oc.tex;
		x = oc.x;
		y = oc.y;
		remainLife = oc.remainLife;
		contactAction = oc.contactAction;
		damping = oc.damping;
		density = oc.density;
		width = oc.width;
		height = oc.height;
		friction = oc.friction;
		hitSound = oc.hitSound;
		shape = oc.shape;
		isFlying = oc.isFlying;
		isStatic = oc.isStatic;
		restitution = oc.restitution;
		action = oc.action;
		contactAction = oc.contactAction;
		
		isFlying =true;
		isStatic = true;
	}
}

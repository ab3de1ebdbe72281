/*
 * Obstacle copy that also keeps the source's sleepAction and rotation along with the usual
 * physical and visual fields.
 */
package com.galderio.catapultbase.pojo;

public class House extends Obstacle {
	public House(Obstacle oc) {
		tex = oc.tex;
		x = oc.x;
		y = oc.y;
		remainLife = oc.remainLife;
		contactAction = oc.contactAction;
		sleepAction = oc.sleepAction;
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
		rotation = oc.rotation;
	}
}

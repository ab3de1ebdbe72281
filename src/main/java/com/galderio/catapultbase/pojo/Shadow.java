/*
 * Plain mutable holder for a shadow's position, size, alpha and texture name.
 */
package com.galderio.catapultbase.pojo;

public class Shadow {
	public float x;
	public float y;
	public float width;
	public float height;
	public float alpha;
	public String tex;
}

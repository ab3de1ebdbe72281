/*
 * Projectile definition with physics parameters, effects, sounds and texture names. Its getters
 * fall back to the base texture when the more specific names are null.
 */
package com.galderio.catapultbase.pojo;

public class PhysicProjectile {
	public int id;
	public String tex;
	public String iconTex;
	public float width;
	public float height;
	public String shape;
	public float density;
	public float friction;
	public float restitution;
	public float damping;
	public String hitAnimation;
	public String hitAction;
	public String sleepAction = "";
	public boolean canTorque = true;
	public int endSound;
	public int startSound = 0;
	public String infotex;// tex for the description
	public String recotex; // tex for the recommended
	
	public String getIconTex(){
		// Fallback order is iconTex, then infotex, then tex.
		if(iconTex!=null)
			return iconTex;
		if(infotex!=null){
			return infotex;
		}
		return tex;
	}
	public String getInfotex(){
		if(infotex==null)
			return tex;
		return infotex;
	}
	
	public String getRecotex(){
		// Fallback order is recotex, then infotex, then tex.
		if(recotex== null){
			return getInfotex();
		}
		return recotex;
	}
}

/*
 * Plain data holder for a goal, goal amount, projectile number and position.
 */
package com.galderio.catapultbase.pojo;

public class PlayerData {
    public int goal;
    public int goalAmount;
    public int projectile;
    public float x, y;
}

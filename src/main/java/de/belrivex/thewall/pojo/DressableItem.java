/*
 * Item data with name, textures, id and side; score and strength factors default to 1, and the
 * added time and free projectile fields default to 0.
 */
package de.belrivex.thewall.pojo;

public class DressableItem {
    public String name,tex;

    public String selectedTex;
    public int id;
    public int side;


    public float scoreFactor = 1;
    public int additionalTime = 0;
    public float strengthFactor = 1;




    public int freeProjectileId = 0;
    public int freeProjectileAmount = 0;

}

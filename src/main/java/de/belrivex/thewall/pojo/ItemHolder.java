/*
 * Shared type/id pair for inventory, catalog and shop entries, with getTex mapping the pair to a
 * texture region name.
 */
package de.belrivex.thewall.pojo;

import de.belrivex.thewall.TheWall;

public class ItemHolder {
    public static final int TYPE_PROJECTILE =1;
    public static final int TYPE_POWERUP=2;
    public static final int TYPE_ITEM=3;


    public int id;
    public int type; //1: projectile, 2: power-up, 3: item

    public String getTex(TheWall t) {
        // Power-ups use fixed names by id, with ids 1 and -1 both giving "diamond". Projectile and
        // item types are looked up in the game database. Any other pair, such as a power-up with
        // id 7, returns null.
        if (type == TYPE_POWERUP && id==3)
            return "ic_shop_mega-jump";
        if (type == TYPE_POWERUP && id==4)
            return "ic_shop_mega-run";
        if (type == TYPE_POWERUP && id==5)
            return "ic_shop_radar-aim";
        if (type == TYPE_POWERUP && id==6)
            return "ic_shop_stop-fan";
        if (type == TYPE_POWERUP && id==2)
            return "coin-topo";
        if (type == TYPE_POWERUP && id==1)
            return "diamond";
        if (type == TYPE_POWERUP && id==-1)
            return "diamond";
        if (type == TYPE_PROJECTILE) {
            return t.database.getProjectile(id).getIconTex();
        }
        if (type == TYPE_ITEM)
            return t.database.getItem(id).tex;
        return null;
    }
}

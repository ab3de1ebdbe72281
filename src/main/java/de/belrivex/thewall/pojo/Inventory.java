/*
 * Tracks what the player owns: free projectile counts, characters, typed items, level keys, coins
 * and lastChar. Projectiles and items are kept in separate lists, and getAmount reads one or both
 * depending on the requested type.
 */
package de.belrivex.thewall.pojo;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.pojo.FreeProjectiles;
import com.galderio.catapultbase.pojo.InventoryCharacter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Inventory {

    public List<FreeProjectiles> projectiles = new LinkedList<FreeProjectiles>();
    public List<InventoryCharacter > sideChars = new LinkedList<InventoryCharacter>();
    public List<InventoryItem> items= new LinkedList<>();

    public int levelKeys = 0;
    public int coins = 0;



    public int lastChar = 0;

    public List<FreeProjectiles> getProjectiles() {
        return projectiles;
    } //Amount of remaining Shots

    /**
     * Adds to every entry with this id, because the loop does not stop at the first match. A new
     * entry is appended only when none matched, and counts are never removed here, even at zero or
     * below.
     */
    public void addProjectile(int id, int amount) {
        boolean found = false;
        for (FreeProjectiles fp : projectiles) {
            if (fp.id == id) {
                fp.amount += amount;
                found=true;
            }
        }
        if (found)
            return;
        FreeProjectiles f = new FreeProjectiles();
        f.id = id;
        f.amount=amount;
        projectiles.add(f);
    }

    public InventoryCharacter findChar(int shape) {
        for (InventoryCharacter ic : sideChars) {
            if (ic.bodyShape == shape) {
                Gdx.app.log("THEWALL", "Found Character " + ic.name);
                return ic;
            }
        }
        return null;
    }

    // Changes the amount of an existing item, dropping it below 1; otherwise adds a new power-up
    public void addItem(int itemId, int itemAmount) {
        boolean found = false;
        // The !found test ends the scan after the first id match, and matching ignores type. For
        // example, an amount of 3 with itemAmount -3 gives 0, which is below 1, so the entry is
        // removed through the iterator without a ConcurrentModificationException.
        for (Iterator<InventoryItem> iterator = items.iterator();iterator.hasNext() && !found;) {
            InventoryItem ii = iterator.next();
            if (ii.id == itemId) {
                ii.amount += itemAmount;
                if (ii.amount<1)
                    iterator.remove();
                found=true;
            }
        }
        if (found) {
            return;

        }

        InventoryItem ii = new InventoryItem();
        ii.id = itemId;
        ii.type = ItemHolder.TYPE_POWERUP;
        ii.amount = itemAmount;
        items.add(ii);
    }

    /**
     * Items must match both id and type. Projectiles are checked only for TYPE_PROJECTILE, and 0
     * is returned when nothing matches.
     */
    public int getAmount(int type, int itemId) {
        for (InventoryItem ii : items) {
            if (ii.id == itemId && ii.type == type) {
                return ii.amount;
            }
        }
        for (FreeProjectiles fp : projectiles) {
            if (fp.id == itemId && type == ItemHolder.TYPE_PROJECTILE) {
                return fp.amount;
            }
        }
        return 0;
    }
}

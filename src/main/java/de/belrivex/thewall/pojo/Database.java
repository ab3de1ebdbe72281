/*
 * Holds the game's catalog lists (characters, episodes, projectiles, items) and offers linear
 * lookups by id that return null when nothing matches.
 */
package de.belrivex.thewall.pojo;

import com.galderio.catapultbase.pojo.Episode;
import com.galderio.catapultbase.pojo.GameCharacter;
import com.galderio.catapultbase.pojo.InventoryCharacter;
import com.galderio.catapultbase.pojo.PhysicProjectile;

import java.util.LinkedList;
import java.util.List;

public class Database {
    public List<GameCharacter> characters;
    public List<Episode> episodes;
    public List<Episode> pvpepisodes;
    public List<PhysicProjectile> projectiles;
    public int version;
    public List<Item> items = new LinkedList<>();

    public PhysicProjectile getProjectile(int id) {
        for (PhysicProjectile p : projectiles) {
            if (p.id==id)
                return p;
        }
        return null;
    }



    /**
     * Compares each character's id with shape and returns the first match.
     */
    public GameCharacter getCharacter(Integer shape) {
        for (int i=0;i<characters.size();i++) {
            if (characters.get(i).id == shape) {
                return characters.get(i);
            }
        }
        return null;
    }

    /**
     * Always returns a new character with the given shape. Name and side come from the last
     * catalog character with that id, and the name becomes "Secret" when no match supplies one.
     */
    public InventoryCharacter createChar(int shape) {
        InventoryCharacter ret = new InventoryCharacter();
        ret.bodyShape = shape;
        for (GameCharacter gc : characters) {
            if (gc.id == shape) {
                ret.name = gc.name;
                ret.side = gc.side;
            }
        }
        if (ret.name == null) {
            ret.name = "Secret";
        }
        return ret;
    }

    public Item getItem(int i) {
        for (int j=0;j<items.size();j++) {
            if (items.get(j).id==i)
                return items.get(j);
        }
        return null;
    }
}

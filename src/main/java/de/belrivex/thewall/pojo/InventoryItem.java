/*
 * Owned entry: the ItemHolder type and id plus an integer count.
 */
package de.belrivex.thewall.pojo;

public class InventoryItem extends ItemHolder {
    public int amount;
}

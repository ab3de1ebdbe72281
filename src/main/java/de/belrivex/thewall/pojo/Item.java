/*
 * Catalog item: ItemHolder type and id, a float amount, name, texture, benefit values and nested
 * content items.
 */
package de.belrivex.thewall.pojo;

import java.util.List;

public class Item extends ItemHolder {

    public float amount;


    public String name,tex;
    public int benefit;
    public int benefitParam;

    public List<Item>content;

}

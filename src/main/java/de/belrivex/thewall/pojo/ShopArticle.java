/*
 * Shop offer for a type/id pair with amount, price and originalPrice; the no-argument constructor
 * leaves all of them at 0.
 */
package de.belrivex.thewall.pojo;

public class ShopArticle extends ItemHolder {
    public int price;
    public int amount;
    public int originalPrice;

    public ShopArticle() {}

    public ShopArticle(int type, int id, int amount) {
        this.type = type;
        this.id = id;
        this.amount = amount;
    }

}

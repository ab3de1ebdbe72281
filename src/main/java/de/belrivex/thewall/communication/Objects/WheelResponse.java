/*
 * Response payload that adds to the response-code base an id, a coin count, a shop-article list,
 * one article, a next-availability time and a price.
 */
package de.belrivex.thewall.communication.Objects;

import com.galderio.catapultbase.communication.Objects.ResponseCodeObject;

import de.belrivex.thewall.pojo.ShopArticle;

import java.util.List;

public class WheelResponse extends ResponseCodeObject {

    public String id;
    public int coins;
    public List<ShopArticle> prizes;
    public ShopArticle prize;

    public long nextAvail;
    public int price;

}

/*
 * Shop reply with articles, coins and id; getArticle returns the first article whose id matches,
 * regardless of type, or null.
 */
package de.belrivex.thewall.pojo;

import com.galderio.catapultbase.communication.Objects.ResponseCodeObject;

import java.util.List;

public class ShopInfo extends ResponseCodeObject {
    public List<ShopArticle> articles;

    public int coins;

    public String id;

    public ShopArticle getArticle(int i) {
        for (int j=0;j<articles.size();j++) {
            if (articles.get(j).id == i)
                return articles.get(j);
        }
        return null;
    }
}

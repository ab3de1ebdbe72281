package de.belrivex.thewall.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the original JSON, its product id and purchase token.
 */
public class Purchase {
    private final String originalJson;
    private final String sku;
    private final String token;

    public Purchase(String json) throws JSONException {
        originalJson = json;
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        token = o.getString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}

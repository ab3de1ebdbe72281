package de.belrivex.net;

/**
 * Holds the listener type for failed requests.
 */
public class Response {

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}

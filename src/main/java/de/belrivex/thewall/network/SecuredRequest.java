/*
 * Sends a POST to a fixed backend base URL plus the given endpoint name, with a createJO body that
 * also carries the session key and server. The shorter constructor uses the app singleton as the
 * error listener.
 */
package de.belrivex.thewall.network;

import com.android.volley.Response;

import de.belrivex.jumpthewall.TheWallApp;

public class SecuredRequest extends CustomJsonRequest {
    public SecuredRequest (String method, NetworkResponse listener, String ... param) {
        super(Method.POST, "https://www.game-backend.example/thewall/" + method, createJO(param), TheWallApp.getInstance());
        this.listener = listener;

    }
    public SecuredRequest (String method, NetworkResponse listener, Response.ErrorListener errorListener, String ... param) {
        super(Method.POST, "https://www.game-backend.example/thewall/" + method, createJO(param), errorListener);
        this.listener = listener;

    }
}

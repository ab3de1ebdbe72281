package de.belrivex.net;

/**
 * The game's request queue. Every server call of the game posts itself through
 * ServerComm.postRequest, so no request type is queued here.
 */
public class RequestQueue {

    public <T> void add(Request<T> req) {
    }
}

package de.belrivex.net;

/**
 * A request that can be queued on the game's RequestQueue, marked with a tag.
 */
public abstract class Request<T> {

    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }
}

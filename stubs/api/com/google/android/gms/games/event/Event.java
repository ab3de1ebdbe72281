// Stand-in for Google Play Games' Event (not served).
package com.google.android.gms.games.event;

public interface Event {
    boolean isVisible();
}

// Stand-in for Google Play Games' EventBuffer (not served).
package com.google.android.gms.games.event;

public interface EventBuffer {
    int getCount();

    Event get(int position);
}

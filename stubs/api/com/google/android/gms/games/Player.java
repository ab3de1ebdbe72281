// Stand-in for Google Play Games' Player (not served).
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();

    String getPlayerId();
}

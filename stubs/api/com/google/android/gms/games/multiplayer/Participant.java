// Stand-in for Google Play Games' Participant (not served).
package com.google.android.gms.games.multiplayer;

public interface Participant {
    String getParticipantId();
}

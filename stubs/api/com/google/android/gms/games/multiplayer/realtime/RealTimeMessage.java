// Stand-in for Google Play Games' RealTimeMessage (not served).
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessage {
    byte[] getMessageData();

    String getSenderParticipantId();
}

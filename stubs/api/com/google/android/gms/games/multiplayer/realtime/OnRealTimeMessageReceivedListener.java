// Stand-in for Google Play Games' OnRealTimeMessageReceivedListener (not served).
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}

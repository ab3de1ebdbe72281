// Stand-in for Google Play Games' AchievementsClient (not served).
package com.google.android.gms.games;

/**
 * Fire-and-forget calls; with Play services missing they reach nothing, as on such a device.
 */
public class AchievementsClient {
    public void reveal(String id) {
    }

    public void increment(String id, int numSteps) {
    }
}

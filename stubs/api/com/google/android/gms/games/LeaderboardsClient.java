// Stand-in for Google Play Games' LeaderboardsClient (not served); the game only keeps it.
package com.google.android.gms.games;

public class LeaderboardsClient {
}

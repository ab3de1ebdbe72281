// Stand-in for Google Play Games' PlayersClient (not served).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        return Games.unavailable();
    }
}

// Stand-in for Google Play Games' GamesClient (not served).
package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;

public class GamesClient {
    public Task<Bundle> getActivationHint() {
        return Games.unavailable();
    }
}

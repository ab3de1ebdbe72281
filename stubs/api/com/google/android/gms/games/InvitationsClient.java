// Stand-in for Google Play Games' InvitationsClient (not served).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;

/**
 * Every task fails at once, as without Play Games.
 */
public class InvitationsClient {
    public Task<Void> registerInvitationCallback(InvitationCallback callback) {
        return Games.unavailable();
    }

    public Task<Boolean> unregisterInvitationCallback(InvitationCallback callback) {
        return Games.unavailable();
    }

    public Task<Intent> getInvitationInboxIntent() {
        return Games.unavailable();
    }
}

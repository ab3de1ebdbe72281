// Stand-in for Google Play Games' RealTimeMultiplayerClient (not served).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;

/**
 * Every call returns an already failed task, so no room forms, no message is sent and no send
 * callback runs.
 */
public class RealTimeMultiplayerClient {
    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public Task<Void> create(RoomConfig config) {
        return Games.unavailable();
    }

    public Task<Void> join(RoomConfig config) {
        return Games.unavailable();
    }

    public Task<Void> leave(RoomConfig config, String roomId) {
        return Games.unavailable();
    }

    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId,
            ReliableMessageSentCallback callback) {
        return Games.unavailable();
    }

    public Task<Void> sendUnreliableMessageToOthers(byte[] messageData, String roomId) {
        return Games.unavailable();
    }

    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return Games.unavailable();
    }
}

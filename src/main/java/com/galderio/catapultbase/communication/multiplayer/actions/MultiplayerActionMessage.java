/*
 * Applies a decoded peer message to the manager: perform() checks the concrete message type and
 * forwards its payload to the matching manager call. It keeps the default runOnUiThread of false,
 * so it is not flagged for the UI thread.
 */
package com.galderio.catapultbase.communication.multiplayer.actions;

import com.galderio.catapultbase.communication.multiplayer.MultiplayerManager;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessage;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessageCatapultAngle;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessageCatapultFire;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessageLevelAck;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessageLevelData;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessagePingResult;

public class MultiplayerActionMessage extends MultiplayerAction {

    private final MultiplayerManager manager;
    private final MultiplayerMessage message;

    public MultiplayerActionMessage(MultiplayerManager manager, MultiplayerMessage message) {
        super();

        this.manager = manager;
        this.message = message;
    }

    @Override
    public void perform() {
        // At most one branch runs per message; a message matching none of these types, or a null
        // message, falls through and nothing happens.
        if (message instanceof MultiplayerMessagePingResult) {
            manager.setPeerPing(((MultiplayerMessagePingResult)message).getResult());
        } else if (message instanceof MultiplayerMessageCatapultAngle) {
            // An angle message updates the manager twice: first with the bare angle value, then
            // with the whole message, which also carries projectile and x position.
            manager.setPeerAngle(((MultiplayerMessageCatapultAngle) message).getResult());
            manager.setOpponentCatapult(((MultiplayerMessageCatapultAngle) message));
        } else if (message instanceof MultiplayerMessageLevelData) {
            // The level was already parsed from JSON when the message was decoded, so only the
            // finished PvpLevel is passed on.
            manager.setupLevel(((MultiplayerMessageLevelData) message).getPvpLevel());
        } else if (message instanceof MultiplayerMessageLevelAck) {
            manager.ackLevel();
        } else if (message instanceof MultiplayerMessageCatapultFire) {
            manager.opponentFire((MultiplayerMessageCatapultFire)message);
        }
    }
}

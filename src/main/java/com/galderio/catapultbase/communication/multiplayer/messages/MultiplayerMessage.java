package com.galderio.catapultbase.communication.multiplayer.messages;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.MainGame;

/**
 * Base of the peer messages. Every encoding starts with one ASCII type byte, which fromBytes uses
 * to pick the subclass.
 */
public abstract class MultiplayerMessage {

    /**
     * Creates the message matching the type byte at the start of the data.
     * @param bytes received data.
     * @return the message, or null if the data is empty or of unknown type.
     */
    public static MultiplayerMessage fromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        if (bytes.length < 1) {
            return null;
        }
        // Each type byte here must match the first byte that subclass's toBytes writes. A new type
        // needs both sides.
        if (bytes[0] == (byte) 'P') { // PING
            return new MultiplayerMessagePingResult(bytes);

        } else if (bytes[0] == (byte) 'A') { // ANGLE
            return new MultiplayerMessageCatapultAngle(bytes);

        } else if (bytes[0] == (byte) 'L') { // LEVEL
            return new MultiplayerMessageLevelData(bytes);

        } else if (bytes[0] == (byte) 'K') { // LEVEL ACK
            return new MultiplayerMessageLevelAck(bytes);

        } else if (bytes[0] == (byte) 'F') { // Fire
            return new MultiplayerMessageCatapultFire(bytes);

        }

        // Unknown type bytes are logged as a number and the data is dropped.
        Gdx.app.log(MainGame.TAG, "Unknown Message starting with " + (int)bytes[0]);
        return null;
    }

    public abstract byte[] toBytes();
}

/*
 * Acknowledgement with no payload: it encodes to the single byte 'K', and the byte-array
 * constructor reads nothing.
 */
package com.galderio.catapultbase.communication.multiplayer.messages;

import com.galderio.catapultbase.communication.multiplayer.MultiplayerManager;

import java.nio.ByteBuffer;

public class MultiplayerMessageLevelAck extends MultiplayerMessage {

    private MultiplayerManager manager;

    public MultiplayerMessageLevelAck(MultiplayerManager manager) {
        this.manager = manager;

    }

    /**
     * Decoding needs nothing from the data; the type byte alone identifies this message.
     */
    public MultiplayerMessageLevelAck(byte[] bytes) {
    }


    @Override
    public byte[] toBytes() {
        ByteBuffer retbuf = ByteBuffer.allocate(1);
        retbuf.put((byte) 'K');
        return retbuf.array();
    }
}

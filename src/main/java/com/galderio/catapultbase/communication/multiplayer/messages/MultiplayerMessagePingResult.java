/*
 * Shares a ping value with the peer: 9 bytes of type 'P' plus a big-endian long result, decoded in
 * the same order.
 */
package com.galderio.catapultbase.communication.multiplayer.messages;

import java.nio.ByteBuffer;

public class MultiplayerMessagePingResult extends MultiplayerMessage {

    protected long result;

    public MultiplayerMessagePingResult(byte[] bytes) {
        ByteBuffer dataBuffer = ByteBuffer.wrap(bytes);
        dataBuffer.get(); // Message Type
        result = dataBuffer.getLong();
    }


    public MultiplayerMessagePingResult(long result) {
        this.result = result;
    }

    @Override
    public byte[] toBytes() {
        // One type byte plus 8 bytes for the long.
        ByteBuffer retbuf = ByteBuffer.allocate(9);
        retbuf.put((byte) 'P');
        retbuf.putLong(result);
        return retbuf.array();
    }

    public long getResult() {
        return result;
    }
}

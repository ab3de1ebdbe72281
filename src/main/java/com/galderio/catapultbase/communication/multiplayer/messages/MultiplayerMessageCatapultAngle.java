/*
 * Wire form of the catapult angle: a 13-byte record of type byte 'A', float result, int projectile
 * and float x position, all big-endian as ByteBuffer defaults.
 */
package com.galderio.catapultbase.communication.multiplayer.messages;

import java.nio.ByteBuffer;

public class MultiplayerMessageCatapultAngle extends MultiplayerMessage {

    protected float result;
    protected int projectile;
    protected float xpos;

    public MultiplayerMessageCatapultAngle(byte[] bytes) {
        ByteBuffer dataBuffer = ByteBuffer.wrap(bytes);
        // Skip the type byte; the fields follow in the same order that toBytes writes them.
        dataBuffer.get(); // Message Type
        result = dataBuffer.getFloat();
        projectile = dataBuffer.getInt();
        xpos = dataBuffer.getFloat();
    }


    public MultiplayerMessageCatapultAngle(float result, int projectile, float xpos) {
        this.result = result;
        this.projectile = projectile;
        this.xpos = xpos;
    }

    @Override
    public byte[] toBytes() {
        // One type byte plus 4 + 4 + 4 bytes gives 13, so array() returns exactly the encoded
        // message.
        ByteBuffer retbuf = ByteBuffer.allocate(13);
        retbuf.put((byte) 'A');
        retbuf.putFloat(result);
        retbuf.putInt(projectile);
        retbuf.putFloat(xpos);
        return retbuf.array();
    }

    public float getResult() {
        return result;
    }

    public int getProjectile() {
        return projectile;
    }

    public float getXpos() {
        return xpos;
    }
}

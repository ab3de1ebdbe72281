/*
 * Wire form of a catapult shot: 13 bytes holding type 'F', float result, int projectile and float
 * strength, read back in the same big-endian order.
 */
package com.galderio.catapultbase.communication.multiplayer.messages;

import java.nio.ByteBuffer;

public class MultiplayerMessageCatapultFire extends MultiplayerMessage {

    protected float result;
    protected int projectile;
    protected float strength;

    public MultiplayerMessageCatapultFire(byte[] bytes) {
        ByteBuffer dataBuffer = ByteBuffer.wrap(bytes);
        dataBuffer.get(); // Message Type
        result = dataBuffer.getFloat();
        projectile = dataBuffer.getInt();
        strength = dataBuffer.getFloat();
    }


    /**
     * Argument order is result, strength, projectile, which differs from the wire order of result,
     * projectile, strength.
     */
    public MultiplayerMessageCatapultFire(float result, float strength, int projectile) {
        this.result = result;
        this.projectile = projectile;
        this.strength = strength;
    }

    @Override
    public byte[] toBytes() {
        // One type byte plus 4 + 4 + 4 bytes gives 13.
        ByteBuffer retbuf = ByteBuffer.allocate(13);
        retbuf.put((byte) 'F');
        retbuf.putFloat(result);
        retbuf.putInt(projectile);
        retbuf.putFloat(strength);
        return retbuf.array();
    }

    public float getResult() {
        return result;
    }

    public int getProjectile() {
        return projectile;
    }

    public float getStrength() {
        return strength;
    }
}

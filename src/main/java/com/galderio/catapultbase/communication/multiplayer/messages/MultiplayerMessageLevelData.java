/*
 * Carries a level as JSON: encoding writes type byte 'L' followed by the JSON text, and decoding
 * takes every remaining byte as that text and parses it into a PvpLevel through ServerComm.
 */
package com.galderio.catapultbase.communication.multiplayer.messages;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.communication.multiplayer.MultiplayerManager;
import com.galderio.catapultbase.net.ServerComm;
import com.galderio.catapultbase.pojo.PvpLevel;

import java.nio.ByteBuffer;

public class MultiplayerMessageLevelData extends MultiplayerMessage {

    private final PvpLevel pvpLevel;
    protected String jsonData;

    public MultiplayerMessageLevelData(MultiplayerManager manager) {
        super();

        pvpLevel = manager.getPvpLevel();
        jsonData = manager.getJsonLevel();

    }

    public MultiplayerMessageLevelData(byte[] bytes) {
        super();
        ByteBuffer dataBuffer = ByteBuffer.wrap(bytes);
        dataBuffer.get(); // Message Type
        // No length field is sent; the JSON runs to the end of the array.
        byte[] temp = new byte[dataBuffer.remaining()];
        dataBuffer.get(temp);
        // Both this decoding and toBytes use the platform default charset.
        jsonData = new String(temp);
        Gdx.app.log(MainGame.TAG, jsonData);
        pvpLevel = ServerComm.getInstance().fromJson(PvpLevel.class, jsonData);
    }

    @Override
    public byte[] toBytes() {
        if (pvpLevel == null) {
            throw new RuntimeException("Missing Level Data");
        }
        // JSON is built from the level only when missing, then kept for later calls.
        if (jsonData == null) {
            jsonData = ServerComm.getInstance().toJsonString(pvpLevel);
        }
        ByteBuffer retbuf = ByteBuffer.allocate(1 + jsonData.getBytes().length);
        retbuf.put((byte) 'L');
        retbuf.put(jsonData.getBytes());
        return retbuf.array();
    }

    public PvpLevel getPvpLevel() {
        return pvpLevel;
    }
}

/*
 * Measures this device's own round trip: perform() sends a PingRequest built from the game and,
 * when it answers, stores the round-trip time in the manager.
 */
package com.galderio.catapultbase.communication.multiplayer.actions;

import com.galderio.catapultbase.communication.PingRequest;
import com.galderio.catapultbase.communication.multiplayer.MultiplayerManager;

public class MultiplayerActionPing extends MultiplayerAction {

    private final MultiplayerManager manager;

    public MultiplayerActionPing(MultiplayerManager manager) {
        super();

        this.manager = manager;
    }

    @Override
    public void perform() {
        final PingRequest pr = new PingRequest(manager.getComm().getGame());
        pr.send(new Runnable() {
            @Override
            public void run() {
                manager.setOwnPing(pr.getResult().roundtrip);
            } }, new Runnable() {
            // The failure callback is empty, so on error the stored own ping keeps its previous
            // value.
            @Override
            public void run() {
            } });
    }
}

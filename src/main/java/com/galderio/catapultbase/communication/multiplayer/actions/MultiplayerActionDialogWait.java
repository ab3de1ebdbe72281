/*
 * Action that shows the player-versus-player waiting dialog through the game.
 */
package com.galderio.catapultbase.communication.multiplayer.actions;

import com.galderio.catapultbase.MainGame;

public class MultiplayerActionDialogWait extends MultiplayerAction {

    private final MainGame game;

    public MultiplayerActionDialogWait(MainGame game) {
        // Flags this action for the UI thread; the base class leaves it false.
        this.runOnUiThread = true;

        this.game = game;
    }

    @Override
    public void perform() {
        game.showPvpWaiting();

    }

}

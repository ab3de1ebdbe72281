/*
 * Transport a MultiplayerManager uses to send messages to the peer and reach the game.
 */
package com.galderio.catapultbase.communication.multiplayer;

import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessage;

public interface MultiplayerComm {
	
	public void sendMessage(MultiplayerMessage msg);
	
	public MainGame getGame();
}

/*
 * Loads the player's record from the server and copies coins, team counts, clock offset and next
 * challenge time into the shared game object. send posts only the player id. onResponse applies
 * the fields on code 0 and otherwise falls through to onError, which clears result and posts the
 * fail callback. result is public and set before the success callback is posted, so that callback
 * can read the full response.
 */
package de.belrivex.thewall.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.communication.Objects.PlayerResponse;
import com.galderio.catapultbase.communication.Objects.SecuredObject;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.net.ServerComm;
import de.belrivex.thewall.TheWall;

public class FetchPlayerRequest extends ServerResponse<PlayerResponse> {

	private final TheWall game;
	private Runnable onSuccess, onFail;
	public PlayerResponse result;

	public FetchPlayerRequest(TheWall game) {
		super();
		this.game = game;
	}

    public void send(Runnable success, Runnable fail) {
		this.onSuccess = success;
		this.onFail = fail;
		ServerComm.getInstance().postRequest("loadPlayer.php", new SecuredObject(game.getGoogleServices().getId()), this, PlayerResponse.class);

	}

	@Override
	public void onResponse(final PlayerResponse result) {
		this.result = result;
		if (result.responseCode == 0) {
			game.setCoins(this.result.coins);
			game.teamtotal = this.result.teamtotal;
			game.teamside1 = this.result.teamside1;
			// A team total of 0 is treated as unset and becomes two teams with side 1, so these
			// fields are never left at zero after a successful load.
			if (game.teamtotal == 0) {
				game.teamtotal = 2;
				game.teamside1 = 1;
			}
			game.serverTime = System.currentTimeMillis() - this.result.timestamp;
			game.nextChallenge = this.result.nextChallenge;
			if (onSuccess != null) Gdx.app.postRunnable(onSuccess);
		} else {
			onError(result.responseCode);
		}
	}

	@Override
	public boolean onError(final int errorCode) {
		this.result = null;
		if (onFail != null) Gdx.app.postRunnable(onFail);
		return false;
	}
}

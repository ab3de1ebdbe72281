/*
 * Posts a token with the player id to the validation endpoint and, on a zero response code, copies
 * the returned coin balance and clock offset into the game object. A nonzero code and transport
 * errors both end in onError, which also clears the game's shop data before posting the fail
 * callback.
 */
package de.belrivex.thewall.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.communication.Objects.GPObject;
import com.galderio.catapultbase.communication.Objects.PlayerResponse;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.net.ServerComm;
import de.belrivex.thewall.TheWall;

public class CoinsRequest extends ServerResponse<PlayerResponse> {

	private final TheWall game;
	private Runnable onSuccess, onFail;
	private PlayerResponse result;

	public CoinsRequest(TheWall game) {
		super();
		this.game = game;
	}

	/**
	 * The callbacks live in fields, so a second send before the answer arrives replaces the first
	 * pair.
	 */
	public void send(final String token, final Runnable success, final Runnable fail) {
		this.onSuccess = success;
		this.onFail = fail;
		ServerComm.getInstance().postRequest("validate.php", new GPObject(game.getGoogleServices().getId(), token), this, PlayerResponse.class);

	}

	@Override
	public void onResponse(final PlayerResponse result) {
		this.result = result;
		if (result.responseCode == 0) {
			game.setCoins(this.result.coins);
			game.serverTime = System.currentTimeMillis() - this.result.timestamp;
			if (onSuccess != null) Gdx.app.postRunnable(onSuccess);
		} else {
			onError(result.responseCode);
		}
	}

	@Override
	public boolean onError(final int errorCode) {
		this.result = null;
		game.shopData = null;
		if (onFail != null) Gdx.app.postRunnable(onFail);
		return false;
	}
}

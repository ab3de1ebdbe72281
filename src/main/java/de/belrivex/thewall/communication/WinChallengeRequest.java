/*
 * Reports a won challenge by sending the stored id, the challenge id kept on the game object and
 * the player's side. On code 0 it stores the next challenge time and the clock offset.
 * game.challengeid is read when send runs, so the request carries whatever id a previous
 * TakeChallengeRequest stored.
 */
package de.belrivex.thewall.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.net.ServerComm;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.Objects.WinChallengeObject;
import de.belrivex.thewall.communication.Objects.WinChallengeResponse;

public class WinChallengeRequest extends ServerResponse<WinChallengeResponse> {

	private final TheWall game;
	private Runnable onSuccess, onFail;
	public WinChallengeResponse result;

    public WinChallengeRequest(TheWall game) {
        super();
        this.game = game;
    }

    public void send(Runnable success, Runnable fail) {
		this.onSuccess = success;
		this.onFail = fail;
		ServerComm.getInstance().postRequest("winChallenge.php",
			new WinChallengeObject(game.getGoogleServices().getPrefValue("id", ""), game.challengeid, game
				.getSide()), this,
			WinChallengeResponse.class);
    }

	@Override
	public void onResponse(final WinChallengeResponse result) {
		this.result = result;
		if (result.responseCode == 0) {
			game.nextChallenge = result.nextAvail;
			game.serverTime = System.currentTimeMillis() - this.result.timestamp;
			if (onSuccess != null) Gdx.app.postRunnable(onSuccess);
		} else {
			onError(result.responseCode);
		}
	}

	@Override
	public boolean onError(final int errorCode) {
		// A failure clears shop data and leaves nextChallenge unchanged.
		this.result = null;
		game.shopData = null;
		if (onFail != null) Gdx.app.postRunnable(onFail);
		return false;
	}
}

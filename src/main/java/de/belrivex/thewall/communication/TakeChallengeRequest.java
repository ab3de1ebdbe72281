/*
 * Asks the server to start a challenge for the player's side and records the returned challenge
 * id, next-available time and clock offset on the game object. WinChallengeRequest later sends
 * game.challengeid back, so it relies on the id this request stores.
 */
package de.belrivex.thewall.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.communication.Objects.ChallengeObject;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.net.ServerComm;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.pojo.ChallengeResponse;

public class TakeChallengeRequest extends ServerResponse<ChallengeResponse> {

	private final TheWall game;
	private Runnable onSuccess, onFail;
	public ChallengeResponse result;

    public TakeChallengeRequest(TheWall game) {
        super();
        this.game = game;
    }

    public void send(Runnable success, Runnable fail) {
		this.onSuccess = success;
		this.onFail = fail;
		ServerComm.getInstance().postRequest("takeChallenge.php",
			new ChallengeObject(game.getGoogleServices().getPrefValue("id", ""), 0, game.getSide()), this,
			ChallengeResponse.class);
    }

	@Override
	public void onResponse(final ChallengeResponse result) {
		this.result = result;
		if (result.responseCode == 0) {
			game.nextChallenge = result.nextAvail;
			game.serverTime = System.currentTimeMillis() - this.result.timestamp;
			game.challengeid = this.result.chid;
			if (onSuccess != null) Gdx.app.postRunnable(onSuccess);
		} else {
			onError(result.responseCode);
		}
	}

	@Override
	public boolean onError(final int errorCode) {
		// A failure leaves nextChallenge and challengeid untouched but clears the shop data, like
		// several other requests here.
		this.result = null;
		game.shopData = null;
		if (onFail != null) Gdx.app.postRunnable(onFail);
		return false;
	}
}

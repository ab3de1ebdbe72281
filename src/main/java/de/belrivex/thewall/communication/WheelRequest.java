/*
 * Queries the wheel state without spinning it. It posts only the stored id to the endpoint the
 * turn request also uses, and on code 0 records the next available spin time and the clock offset.
 * Unlike the turn request, it changes no coins and does not correct a past spin time. Errors clear
 * the game's shop data and post the fail callback.
 */
package de.belrivex.thewall.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.communication.Objects.SecuredObject;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.net.ServerComm;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.Objects.WheelResponse;

public class WheelRequest extends ServerResponse<WheelResponse> {

	private final TheWall game;
	private Runnable onSuccess, onFail;
	public WheelResponse result;

    public WheelRequest(TheWall game) {
        super();
        this.game = game;
    }

    public void send(Runnable success, Runnable fail) {
		this.onSuccess = success;
		this.onFail = fail;
		ServerComm.getInstance().postRequest("wheel.php",
			new SecuredObject(game.getGoogleServices().getPrefValue("id", "")), this,
			WheelResponse.class);
    }

	@Override
	public void onResponse(final WheelResponse result) {
		this.result = result;
		if (result.responseCode == 0) {
			game.nextWheel = result.nextAvail;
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

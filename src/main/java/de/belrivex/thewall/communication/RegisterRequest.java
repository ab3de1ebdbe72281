/*
 * Registers the current player id with the server and, on success, saves the returned pass and
 * username into preferences through the game's services object. A failure code or error goes
 * through onError, which clears result and posts the fail callback. On success the new id is
 * logged only when debug output is on, and then the success callback is posted.
 */
package de.belrivex.thewall.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.communication.Objects.RegisterResponse;
import com.galderio.catapultbase.communication.Objects.SecuredObject;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.net.ServerComm;
import de.belrivex.thewall.TheWall;

public class RegisterRequest extends ServerResponse<RegisterResponse> {

	private final TheWall game;
	private Runnable onSuccess, onFail;
	public RegisterResponse result;

	public RegisterRequest(TheWall game) {
		super();
		this.game = game;
	}

    public void send(Runnable success, Runnable fail) {
		this.onSuccess = success;
		this.onFail = fail;
		ServerComm.getInstance().postRequest("register.php", new SecuredObject(game.getGoogleServices().getId()), this, RegisterResponse.class);

	}

	@Override
	public void onResponse(final RegisterResponse result) {
		this.result = result;
		if (result.responseCode == 0) {
			if (TheWall.doDebug) Gdx.app.log("THEWALL", "Registered successful " + result.id);
			// Both values are written before onSuccess is posted, so the success callback can
			// already read them from preferences.
			game.getGoogleServices().setPrefValue("pass", result.pass);
			game.getGoogleServices().setPrefValue("username", result.username);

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

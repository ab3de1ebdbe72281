/*
 * Measures server round-trip time. send() posts the current time to ping.php, and onResponse
 * subtracts the returned oldtime from the clock on arrival. Callbacks run on the libGDX render
 * thread via postRunnable, and getResult is null after a failure.
 */
package com.galderio.catapultbase.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.communication.Objects.GPObject;
import com.galderio.catapultbase.communication.Objects.PingResponse;
import com.galderio.catapultbase.net.ServerComm;
import com.galderio.catapultbase.net.ServerResponse;

/**
 * Just a request to ping the server, used to gauge the roundtrip time.
 *
 */
public class PingRequest extends ServerResponse<PingResponse> {

	private final MainGame game;
	private PingResponse result;

	private Runnable onSuccess;
	private Runnable	onFail;

	public PingRequest(
						MainGame game
						) {
		this.game = game;
	}

	public void send(Runnable onSuccess, Runnable onFail) {
		this.onSuccess = onSuccess;
		this.onFail = onFail;
		ServerComm.getInstance().postRequest("ping.php", new GPObject("0", Long.toString(System.currentTimeMillis())), this, PingResponse.class);
	}

	@Override
	public void onResponse(PingResponse result) {
		this.result = result;
		if (result.responseCode == 0) {
			// oldtime must parse as a long; for example, sent 1000 and now 1250 gives a roundtrip
			// of 250.
			result.roundtrip = System.currentTimeMillis() - Long.parseLong(this.result.oldtime);

			if (onSuccess != null) {
				Gdx.app.postRunnable(onSuccess);
			}
		} else {
			// A nonzero code takes the error path, clearing the result and posting onFail.
			onError(result.responseCode);
		}
	}

	@Override
	public boolean onError(int responseCode) {
		result = null;
		if (onFail != null) {
			Gdx.app.postRunnable(onFail);
		}
		return false;
	}

	public PingResponse getResult() {
		return result;
	}
}

/*
 * Sends a purchase of one shop article to the server and applies the answer to the shared game
 * object. send stores both callbacks and posts the player id with the article id, type and amount.
 * onResponse updates coins and the clock offset on code 0 and routes any other code to onError.
 * Callbacks are posted to the libGDX render thread, not run on the response thread.
 */
package de.belrivex.thewall.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.communication.Objects.ShopObject;
import com.galderio.catapultbase.communication.Objects.ShopResponse;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.net.ServerComm;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.pojo.ShopArticle;

public class BuyRequest extends ServerResponse<ShopResponse> {

	private final TheWall game;
	private Runnable onSuccess, onFail;
	private ShopResponse result;

	public BuyRequest(TheWall game) {
		super();
		this.game = game;
	}

    public void send(ShopArticle article, Runnable success, Runnable fail) {
		this.onSuccess = success;
		this.onFail = fail;
		ServerComm.getInstance().postRequest("buy.php", new ShopObject(game.getGoogleServices().getId(), article.id, article.type, article.amount), this, ShopResponse.class);

	}

	@Override
	public void onResponse(final ShopResponse result) {
		this.result = result;
		if (result.responseCode == 0) {
			game.setCoins(this.result.coins);
			// Keeps the local-minus-server clock offset: local 10500 and server 10000 give 500.
			game.serverTime = System.currentTimeMillis() - this.result.timestamp;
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

/*
 * Reports coins won in a level to the server and installs the returned shop info as the game's
 * shop data, together with the coin balance and clock offset. On failure, shop data is cleared
 * rather than replaced with bundled defaults as in ShopRequest.
 */
package de.belrivex.thewall.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.net.ServerComm;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.Objects.WinCoinsObject;
import de.belrivex.thewall.pojo.ShopInfo;

public class WinCoinsRequest extends ServerResponse<ShopInfo> {

	private final TheWall game;
	private Runnable onSuccess, onFail;
	public ShopInfo result;
	/**
	 * The coin amount and level are fixed at construction, so each instance describes one reward
	 * and send needs only the callbacks.
	 */
	private final int coins, forLevel;

    public WinCoinsRequest(TheWall game, int coins, int forLevel) {
        super();
        this.game = game;
        this.coins = coins;
        this.forLevel = forLevel;
    }

    public void send(Runnable success, Runnable fail) {
		this.onSuccess = success;
		this.onFail = fail;
		ServerComm.getInstance().postRequest("coins.php",
			new WinCoinsObject(game.getGoogleServices().getPrefValue("id", ""), coins, forLevel), this,
			ShopInfo.class);
    }

	@Override
	public void onResponse(final ShopInfo result) {
		this.result = result;
		if (result.responseCode == 0) {
			game.setShopData(result);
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

/*
 * Loads the shop catalogue for the stored id, installs it as the game's shop data and updates
 * coins and the clock offset. When the request fails, onError does not report failure. Instead it
 * builds a substitute catalogue from the bundled level/shop.json, replaces its coins with the
 * locally uncommitted count, and passes it back through onResponse, so one path handles both
 * cases.
 */
package de.belrivex.thewall.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.communication.Objects.SecuredObject;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.net.ServerComm;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.component.NewShopDialog;
import de.belrivex.thewall.pojo.ShopInfo;

public class ShopRequest extends ServerResponse<ShopInfo> {

	private final TheWall game;
	private Runnable onSuccess, onFail;
	public ShopInfo result;

	public ShopRequest(TheWall game) {
		super();
		this.game = game;
	}

	public void send(final Runnable success, final Runnable fail) {
		this.onSuccess = success;
		this.onFail = fail;
		// The id is read from preferences with an empty default, unlike the requests that take it
		// straight from getId.
		ServerComm.getInstance().postRequest("shop.php", new SecuredObject(game.getGoogleServices().getPrefValue("id", "")), this, ShopInfo.class);
	}

	@Override
	public void onResponse(final ShopInfo result) {
		this.result = result;
		if (result.responseCode == 0) {
			game.setShopData(result);
			// Comes after setShopData, so the dialog flag is cleared only once shop data is in
			// place.
			NewShopDialog.needInit = false;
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
		// Fall back to the bundled shop data with the locally stored coins
		final int uncommittedCoins = game.getGoogleServices().getUncommittedCoins();
		final String json = Gdx.files.internal("level/shop.json").readString();
		final ShopInfo info = ServerComm.getInstance().fromJson(ShopInfo.class, json);
		info.coins = uncommittedCoins;
		// The fail callback is not posted here; the fallback data goes through onResponse, which
		// posts onSuccess when its responseCode is 0.
		onResponse(info);
		return false;
	}
}

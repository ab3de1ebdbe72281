/*
 * Fetches one level as JSON from a path built from the episode and level numbers and keeps the
 * parsed Level in result. The response has no code to check, so any delivered response counts as
 * success.
 */
package de.belrivex.thewall.communication;

import com.badlogic.gdx.Gdx;
import com.galderio.catapultbase.net.ServerResponse;
import com.galderio.catapultbase.pojo.Level;

import de.belrivex.net.ServerComm;

/**
 * Request to load a JSON level from the web server
 */
public class LoadLevelRequest extends ServerResponse<Level> {

	private final int episode;
	private final int level;

	private Runnable onSuccess, onFail;
	public Level result;

    public LoadLevelRequest(int episode, int level) {
        this.episode = episode;
        this.level = level;
    }

	public void send(Runnable success, Runnable fail) {
		this.onSuccess = success;
		this.onFail = fail;
		// Episode 2, level 5 gives the path "2/5.json"; the body is a bare Object with no fields.
		ServerComm.getInstance().postRequest("" + episode + "/" + level + ".json", new Object(), this, Level.class);
	}


	@Override
	public void onResponse(final Level result) {
		this.result = result;

		if (onSuccess != null) Gdx.app.postRunnable(onSuccess);
	}

	@Override
	public boolean onError(final int errorCode) {
		this.result = null;

		if (onFail != null) Gdx.app.postRunnable(onFail);

		return false;
	}
}

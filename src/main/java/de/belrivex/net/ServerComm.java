package de.belrivex.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.galderio.catapultbase.communication.Objects.SecuredObject;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.thewall.TheWall;

/**
 * Posts the game's requests to the server with libGDX's net API. The base URL is the system
 * property thewall.server, by default the game's backend.
 */
public class ServerComm extends com.galderio.catapultbase.net.ServerComm {

    public static TheWall game;

    /**
     * Creates the one instance on first use; it is the base class's instance too.
     */
    public static ServerComm getInstance() {
        if (instance == null) {
            instance = new ServerComm();
        }
        return (ServerComm) instance;
    }

    public RequestQueue newRequestQueue(TheWall game) {
        return new RequestQueue();
    }

    /**
     * A SecuredObject body is signed with the pass from registration (empty before it). The
     * answer is handed back on the render thread: the parsed body on HTTP 200, otherwise the
     * status, or -1 when no answer came.
     */
    @Override
    public <T> void postRequest(String path, Object body, final ServerResponse<T> listener, final Class<T> clazz) {
        if (body instanceof SecuredObject) {
            ((SecuredObject) body).sign(game.getGoogleServices().getPrefValue("pass", ""));
        }
        Net.HttpRequest request = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.POST)
                .url(System.getProperty("thewall.server", "https://www.game-backend.example/thewall/") + path)
                .header("Content-Type", "application/json").content(toJsonString(body)).build();
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                answer(listener, clazz, response.getStatus().getStatusCode(), response.getResultAsString());
            }

            @Override
            public void failed(Throwable t) {
                answer(listener, clazz, -1, null);
            }

            @Override
            public void cancelled() {
                answer(listener, clazz, -1, null);
            }
        });
    }

    private <T> void answer(final ServerResponse<T> listener, final Class<T> clazz, final int code, final String text) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    listener.onResponse(fromJson(clazz, text));
                } else {
                    listener.onError(code);
                }
            }
        });
    }
}

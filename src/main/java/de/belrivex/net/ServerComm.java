package de.belrivex.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.galderio.catapultbase.communication.Objects.SecuredObject;
import com.galderio.catapultbase.net.ServerResponse;

import de.belrivex.thewall.TheWall;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the game's requests to the server with libGDX's net API. The base URL is the system
 * property thewall.server, by default the game's backend.
 */
public class ServerComm extends com.galderio.catapultbase.net.ServerComm {

    public static TheWall game;

    /** Requests are numbered as they are posted, and their answers handed on in that order. */
    private int posted;
    private int handedOn;
    private final Map<Integer, Runnable> answers = new HashMap<Integer, Runnable>();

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
     * status, or -1 when no answer came. The server takes one request at a time, so answers are
     * handed back in the order of their requests: a late answer cannot undo a newer one's coins.
     */
    @Override
    public <T> void postRequest(String path, Object body, final ServerResponse<T> listener, final Class<T> clazz) {
        if (body instanceof SecuredObject) {
            ((SecuredObject) body).sign(game.getGoogleServices().getPrefValue("pass", ""));
        }
        final int number;
        synchronized (answers) {
            number = posted++;
        }
        Net.HttpRequest request = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.POST)
                .url(System.getProperty("thewall.server", "https://www.game-backend.example/thewall/") + path)
                .header("Content-Type", "application/json").content(toJsonString(body)).build();
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                answer(number, listener, clazz, response.getStatus().getStatusCode(), response.getResultAsString());
            }

            @Override
            public void failed(Throwable t) {
                answer(number, listener, clazz, -1, null);
            }

            @Override
            public void cancelled() {
                answer(number, listener, clazz, -1, null);
            }
        });
    }

    private <T> void answer(int number, final ServerResponse<T> listener, final Class<T> clazz, final int code, final String text) {
        synchronized (answers) {
            answers.put(number, new Runnable() {
                @Override
                public void run() {
                    if (code == 200) {
                        listener.onResponse(fromJson(clazz, text));
                    } else {
                        listener.onError(code);
                    }
                }
            });
            while (answers.containsKey(handedOn)) {
                Gdx.app.postRunnable(answers.remove(handedOn++));
            }
        }
    }
}

/*
 * Builds Volley JSON requests whose parsed reply is stored on the request itself and handed to a
 * NetworkResponse listener instead of a plain Volley listener. Subclasses build the body with
 * createJO, set the protected listener, and read the response field in the callback. Caching is
 * off, and the priority can be changed before the request is queued.
 */
package de.belrivex.thewall.network;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import de.belrivex.jumpthewall.TheWallApp;
import de.belrivex.thewall.TheWall;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonRequest extends JsonObjectRequest implements com.android.volley.Response.Listener<JSONObject> {
    private Request.Priority mPriority;

    public void setPriority(Request.Priority priority)
    {
        mPriority = priority;
    }

    @Override
    public Request.Priority getPriority() {
        // Falls back to NORMAL until setPriority is given a non-null value.
        return mPriority == null ? Request.Priority.NORMAL : mPriority;
    }

    public CustomJsonRequest(int method, String url, JSONObject jsonRequest, Response.ErrorListener listener) {

        // Volley gets a null success listener; results reach callers through the overridden
        // deliverResponse instead.
        super(method, url, jsonRequest, null, listener);

        // Replies are never served from Volley's cache, so every call goes to the network.
        setShouldCache(false);
        if (TheWall.doDebug) {
            // the session key is masked so it does not end up in the log
            String body = jsonRequest.toString();
            Object key = jsonRequest.opt("sessionkey");
            if (key != null && !JSONObject.NULL.equals(key) && !key.toString().isEmpty())
                body = body.replace(key.toString(), "***");
            Log.i("THEWALL", "Calling " + url + " with " + body);
        }
    }

    public JSONObject response;

    protected NetworkResponse listener = null;

    /**
     * Reads the varargs as key/value pairs, and an odd trailing key is dropped, so ("a","1","b")
     * yields only a=1. The app singleton's sessionkey and server are put last and overwrite any
     * pair with the same keys.
     */
    protected static JSONObject createJO(String...str) {

        JSONObject ret = new JSONObject();
        if (str != null) {
            for (int i = 0; i < str.length / 2; i++) {
                try {
                    ret.put(str[i * 2], str[i * 2 + 1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            ret.put("sessionkey", TheWallApp.getInstance().sessionkey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            ret.put("server", TheWallApp.getInstance().server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Stored before the callback so the listener can read it from the request it is given.
        this.response = response;
        if (listener != null)
            listener.onResponse(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        this.response = response;
        if (listener != null)
            listener.onResponse(this);
    }
}

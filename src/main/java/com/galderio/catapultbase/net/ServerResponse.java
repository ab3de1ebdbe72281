/*
 * Callback for a request: receives the decoded response or an HTTP status code.
 */
package com.galderio.catapultbase.net;

public abstract class ServerResponse<T> {
	
	public abstract void onResponse(T response);

	public abstract boolean onError(int httpCode);
}

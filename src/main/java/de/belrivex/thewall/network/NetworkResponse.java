/*
 * Callback that gets the finished CustomJsonRequest, whose response field holds the reply.
 */
package de.belrivex.thewall.network;

public interface NetworkResponse {
	public void onResponse(CustomJsonRequest js);
}

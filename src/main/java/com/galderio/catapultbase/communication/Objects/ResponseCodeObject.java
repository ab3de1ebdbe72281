package com.galderio.catapultbase.communication.Objects;

/**
 * This is the base response type from the server.
 *
 */
public class ResponseCodeObject {

	public int responseCode;
	public long timestamp;
}

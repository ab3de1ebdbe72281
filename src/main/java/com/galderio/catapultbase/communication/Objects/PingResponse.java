package com.galderio.catapultbase.communication.Objects;

/**
 * The server response to a PingRequest.
 *
 */
public class PingResponse extends ResponseCodeObject {
	public String id;

	public String oldtime;
	public long roundtrip;
}

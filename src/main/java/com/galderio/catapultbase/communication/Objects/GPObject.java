package com.galderio.catapultbase.communication.Objects;

/**
 * Secured object carrying a single string payload.
 *
 */
public class GPObject extends SecuredObject {

	/**
	 * The payload to send, also used as the signed content
	 */
	public String jso;
	
	public GPObject(String id, String jso) {
		super(id);
		this.jso = jso;
	}
	
	@Override
	protected String getContent() {
		return jso;
	}

}

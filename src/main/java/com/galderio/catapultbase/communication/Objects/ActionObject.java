/*
 * Signed request carrying an action and its parameter; sign() hashes the two joined directly,
 * action first.
 */
package com.galderio.catapultbase.communication.Objects;

public class ActionObject extends SecuredObject {

	public String action;
	public String param;

	public ActionObject(String id, String action, String param) {
		super(id);
		this.action = action;
		this.param = param;


	}

	@Override
	protected String getContent() {
		return action + param;
	}
}

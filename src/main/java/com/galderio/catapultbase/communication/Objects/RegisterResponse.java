/*
 * Registration reply holding id, pass and username, plus a nullable responseCode.
 */
package com.galderio.catapultbase.communication.Objects;

public class RegisterResponse {

	public String id, pass, username;
	public long timestamp;
	public String debug;
	public Integer responseCode;

}

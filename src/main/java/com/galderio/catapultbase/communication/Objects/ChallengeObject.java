/*
 * Signed request for a character and side; the signed content joins both as decimals, character
 * first, so 12 and 3 give "123".
 */
package com.galderio.catapultbase.communication.Objects;

public class ChallengeObject extends SecuredObject {

	public int side;
	public int character;

	public ChallengeObject(String id, int character, int side) {
		super(id);
		this.character = character;
		this.side = side;
	}

	@Override
	protected String getContent() {
		return Integer.toString(character)+Integer.toString(side);
	}

}

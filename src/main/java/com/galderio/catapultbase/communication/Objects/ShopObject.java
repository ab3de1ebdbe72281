/*
 * Signed shop request; its content joins sid, type and amount as decimals, so 4, 2 and 10 give
 * "4210".
 */
package com.galderio.catapultbase.communication.Objects;

public class ShopObject extends SecuredObject {

	public Integer sid;
	public Integer type;
	public Integer amount;

	public ShopObject(String id, int sid, int type, int amount) {
		super(id);
		this.sid = sid;
		this.type = type;
		this.amount = amount;
	}

	@Override
	protected String getContent() {
		return ""+sid+type+amount;
	}

}

/*
 * Callbacks for a text-input request: one for cancelling and one that delivers the entered text.
 */
package com.galderio.catapultbase.component;

public interface InputReceiver {
	public void inputCancelled();
	public void inputReceived(String text);
}

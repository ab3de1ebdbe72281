/*
 * Extends the libGDX application listener with hooks for shop updates, key presses, consuming by
 * sku and a debug flag.
 */
package com.galderio.catapultbase.screens;

import com.badlogic.gdx.ApplicationListener;

public interface GameInterface extends ApplicationListener {

    public void updateShop();

    public void pressKey(char c);

    public void consume(String sku);

    public boolean isDebug();
}

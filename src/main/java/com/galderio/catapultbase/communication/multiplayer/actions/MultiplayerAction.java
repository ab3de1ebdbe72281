/*
 * Base for multiplayer tasks: run() simply calls perform(), and runOnUiThread marks UI-thread
 * tasks.
 */
package com.galderio.catapultbase.communication.multiplayer.actions;

public abstract class MultiplayerAction implements Runnable {

    public boolean runOnUiThread = false;

    @Override
    public void run() {
        perform();
    }

    public abstract void perform();

}

/*
 * Callback for a back press; returning true means the press was handled.
 */
package com.galderio.catapultbase.screens;

public interface BackListener {

    boolean onBackPressed();

}

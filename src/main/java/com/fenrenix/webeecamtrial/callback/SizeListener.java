/*
 * Callback interface for an about click, control reset and control changes.
 */
package com.fenrenix.webeecamtrial.callback;

public interface SizeListener {

    void onAboutClick();

    void onControlsReset();

    void onControlChangeDone(int control, int value);

    void onControlChange(int control, int value);
}

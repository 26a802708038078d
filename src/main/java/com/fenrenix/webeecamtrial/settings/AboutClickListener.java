/*
 * Forwards a tap on the about control straight to the settings fragment's listener via
 * onAboutClick, with no logic of its own.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class AboutClickListener implements View.OnClickListener {
    final CameraSettingsFragment owner;

    AboutClickListener(CameraSettingsFragment cameraSettingsFragment) {
        this.owner = cameraSettingsFragment;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onAboutClick();
    }
}

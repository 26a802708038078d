package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class SettingClickListener implements View.OnClickListener {
    final CameraSettingsFragment owner;

    SettingClickListener(CameraSettingsFragment cameraSettingsFragment) {
        this.owner = cameraSettingsFragment;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onAboutClick();
    }
}

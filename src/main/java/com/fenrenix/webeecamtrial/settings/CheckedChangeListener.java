package com.fenrenix.webeecamtrial.settings;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingsFragment owner;

    CheckedChangeListener(CameraSettingsFragment cameraSettingsFragment) {
        this.owner = cameraSettingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
        owner.onAutoToggled(state);
    }
}

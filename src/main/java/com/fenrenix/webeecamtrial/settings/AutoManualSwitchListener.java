/*
 * Relays each checked-state change of the auto/manual switch to the settings fragment's
 * onAutoToggled, keeping no state beyond that fragment reference.
 */
package com.fenrenix.webeecamtrial.settings;

import android.widget.CompoundButton;

class AutoManualSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingsFragment owner;

    AutoManualSwitchListener(CameraSettingsFragment cameraSettingsFragment) {
        this.owner = cameraSettingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
        owner.onAutoToggled(state);
    }
}

package com.fenrenix.webeecamtrial.settings;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraSettingsFragment owner;
    int progress;

    SeekBarListener(CameraSettingsFragment cameraSettingsFragment) {
        this.owner = cameraSettingsFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int seekProgress, boolean fromUser) {
        if (fromUser || owner.stepButtonHeld) {
            progress = (seekProgress + owner.minSteps) * owner.stepSize;
            owner.listener.onSizeSet(owner.mode, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.setControlValue(owner.mode, progress);
        owner.listener.onSizeRead(owner.mode, progress);
    }
}

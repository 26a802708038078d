package com.fenrenix.webeecamtrial.settings;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraSettingsFragment owner;
    int progress;

    SeekBarListener(CameraSettingsFragment cameraSettingsFragment) {
        this.owner = cameraSettingsFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (b || owner.autoZoomEnabled) {
            progress = (i + owner.minSteps) * owner.stepSize;
            owner.listener.onControlChange(owner.mode, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.setControlValue(owner.mode, progress);
        owner.listener.onControlChangeDone(owner.mode, progress);
    }
}

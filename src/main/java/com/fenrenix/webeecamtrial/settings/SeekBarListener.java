/*
 * Turns seek bar progress into a control value, (progress + minSteps) * stepSize. For example,
 * progress 10, minSteps 1 and stepSize 2 give 22. The value streams to the listener while
 * changing, and releasing the thumb commits the last one.
 */
package com.fenrenix.webeecamtrial.settings;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraSettingsFragment owner;
    int controlValue;

    SeekBarListener(CameraSettingsFragment cameraSettingsFragment) {
        this.owner = cameraSettingsFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by the step buttons arrives with fromUser false, so stepButtonHeld is what
        // lets those changes through.
        if (fromUser || owner.stepButtonHeld) {
            controlValue = (progress + owner.minSteps) * owner.stepSize;
            owner.listener.onControlChange(owner.mode, controlValue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.setControlValue(owner.mode, controlValue);
        owner.listener.onControlChangeDone(owner.mode, controlValue);
    }
}

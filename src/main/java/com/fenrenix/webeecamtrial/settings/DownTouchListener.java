/*
 * Handles press-and-hold on the step-down button of the settings seek bar. A press lowers the bar
 * one step at once and starts RepeatDownRunnable, which keeps lowering it every 200 ms. Release or
 * cancel stops that task and commits the final value. The fragment's handler, stepButtonHeld,
 * repeatProgress and repeatStep are shared with the up-step listener, and a non-null handler marks
 * a hold in progress.
 */
package com.fenrenix.webeecamtrial.settings;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class DownTouchListener implements View.OnTouchListener {
    final CameraSettingsFragment owner;
    Runnable repeatRunnable;

    DownTouchListener(CameraSettingsFragment cameraSettingsFragment) {
        this.owner = cameraSettingsFragment;
        repeatRunnable = new RepeatDownRunnable(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (owner.handler != null) return true;
            owner.handler = new Handler();
            owner.stepButtonHeld = true;
            // The step is max/50 rounded up, so a max of 255 gives 6 and any max up to 50 gives 1.
            owner.repeatStep = (owner.settingSeekBar.getMax() > 50) ? (int) Math.ceil(owner.settingSeekBar.getMax() / 50d) : 1;
            owner.repeatProgress = owner.settingSeekBar.getProgress();
            if(owner.repeatProgress > 0) {
                owner.repeatProgress = Math.max(owner.repeatProgress - owner.repeatStep, 0);
                owner.settingSeekBar.setProgress(owner.repeatProgress);
            }
            owner.handler.postDelayed(repeatRunnable, 200);
            // Returning false leaves the event unconsumed, so the view still sees the press.
            return false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (owner.handler == null) return true;
            owner.stepButtonHeld = false;
            // Commits the value from the last stepped progress, using the same formula as
            // SeekBarListener.
            owner.setControlValue(owner.mode, (owner.repeatProgress + owner.minSteps) * owner.stepSize);
            owner.handler.removeCallbacks(repeatRunnable);
            owner.handler = null;
        }
        return false;
    }
}

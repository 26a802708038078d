/*
 * Handles press-and-hold on the step-up button of the settings seek bar, mirroring
 * DownTouchListener. A press raises the bar one step at once and starts RepeatUpRunnable, which
 * keeps raising it every 200 ms, capped at the maximum. Release or cancel removes the task and
 * commits (repeatProgress + minSteps) * stepSize through setControlValue. It shares handler,
 * stepButtonHeld, repeatProgress and repeatStep with the fragment and the down-step listener.
 */
package com.fenrenix.webeecamtrial.settings;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class UpTouchListener implements View.OnTouchListener {
    final CameraSettingsFragment owner;
    Runnable repeatRunnable;

    UpTouchListener(CameraSettingsFragment cameraSettingsFragment) {
        this.owner = cameraSettingsFragment;
        repeatRunnable = new RepeatUpRunnable(this);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A non-null handler means a hold is already running, so a second press is swallowed
            // and does not start another loop.
            if (owner.handler != null) return true;
            owner.handler = new Handler();
            owner.stepButtonHeld = true;
            // The step is max/50 rounded up. For example, a max of 100 gives 2, and any max up to
            // 50 gives 1.
            owner.repeatStep = (owner.settingSeekBar.getMax() > 50) ? (int) Math.ceil(owner.settingSeekBar.getMax() / 50d) : 1;
            owner.repeatProgress = owner.settingSeekBar.getProgress();
            if(owner.repeatProgress < owner.settingSeekBar.getMax()) {
                owner.repeatProgress = Math.min(owner.repeatProgress + owner.repeatStep, owner.settingSeekBar.getMax());
                owner.settingSeekBar.setProgress(owner.repeatProgress);
            }
            owner.handler.postDelayed(repeatRunnable, 200);
            return false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (owner.handler == null) return true;
            owner.stepButtonHeld = false;
            owner.setControlValue(owner.mode, (owner.repeatProgress + owner.minSteps) * owner.stepSize);
            owner.handler.removeCallbacks(repeatRunnable);
            // Clearing the handler ends the hold, so the next press can start a new loop.
            owner.handler = null;
        }
        return false;
    }

}

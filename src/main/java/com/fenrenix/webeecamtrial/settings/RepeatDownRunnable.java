/*
 * Is the repeat task for the held step-down button. Each run lowers repeatProgress by repeatStep,
 * clamped at 0, and reposts itself 200 ms later until DownTouchListener removes it.
 */
package com.fenrenix.webeecamtrial.settings;

class RepeatDownRunnable implements Runnable {
    final DownTouchListener owner;

    RepeatDownRunnable(DownTouchListener downTouchListener) {
        this.owner = downTouchListener;
    }

    @Override
    public void run() {
        if(owner.owner.repeatProgress > 0) {
            owner.owner.repeatProgress = Math.max(owner.owner.repeatProgress - owner.owner.repeatStep, 0);
            owner.owner.settingSeekBar.setProgress(owner.owner.repeatProgress);
        }
        owner.owner.handler.postDelayed(this, 200);
    }
}

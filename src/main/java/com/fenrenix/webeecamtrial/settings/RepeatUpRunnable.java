/*
 * Is the repeat task for the held step-up button. Each run raises repeatProgress by repeatStep,
 * capped at the seek bar maximum, and reposts itself every 200 ms. At the cap it keeps reposting
 * without change until UpTouchListener removes it.
 */
package com.fenrenix.webeecamtrial.settings;

class RepeatUpRunnable implements Runnable {
    final UpTouchListener owner;

    RepeatUpRunnable(UpTouchListener upTouchListener) {
        this.owner = upTouchListener;
    }

    @Override
    public void run() {
        if(owner.owner.repeatProgress < owner.owner.settingSeekBar.getMax()) {
            owner.owner.repeatProgress = Math.min(owner.owner.repeatProgress + owner.owner.repeatStep, owner.owner.settingSeekBar.getMax());
            owner.owner.settingSeekBar.setProgress(owner.owner.repeatProgress);
        }
        owner.owner.handler.postDelayed(this, 200);
    }
}

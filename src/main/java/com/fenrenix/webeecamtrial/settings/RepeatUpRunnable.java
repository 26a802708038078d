package com.fenrenix.webeecamtrial.settings;

class RepeatUpRunnable implements Runnable {
    final UpTouchListener owner;

    RepeatUpRunnable(UpTouchListener upTouchListener) {
        this.owner = upTouchListener;
    }

    @Override
    public void run() {
        if(owner.owner.cachedHeight < owner.owner.settingSeekBar.getMax()) {
            owner.owner.cachedHeight = Math.min(owner.owner.cachedHeight + owner.owner.cachedWidth, owner.owner.settingSeekBar.getMax());
            owner.owner.settingSeekBar.setProgress(owner.owner.cachedHeight);
        }
        owner.owner.handler.postDelayed(this, 200);
    }
}

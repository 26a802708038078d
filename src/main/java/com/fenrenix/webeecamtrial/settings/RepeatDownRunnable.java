package com.fenrenix.webeecamtrial.settings;

class RepeatDownRunnable implements Runnable {
    final DownTouchListener owner;

    RepeatDownRunnable(DownTouchListener downTouchListener) {
        this.owner = downTouchListener;
    }

    @Override
    public void run() {
        if(owner.owner.cachedHeight > 0) {
            owner.owner.cachedHeight = Math.max(owner.owner.cachedHeight - owner.owner.cachedWidth, 0);
            owner.owner.settingSeekBar.setProgress(owner.owner.cachedHeight);
        }
        owner.owner.handler.postDelayed(this, 200);
    }
}

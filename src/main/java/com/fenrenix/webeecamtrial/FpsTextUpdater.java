/*
 * Writes the measured fps next to the activity's frameRate, e.g. 28 and 30 give "28 fps/ 30 fps ".
 */
package com.fenrenix.webeecamtrial;

class FpsTextUpdater implements Runnable {


    final FpsTimerTask parent;
    final int fps;

    FpsTextUpdater(FpsTimerTask parent, int fps) {
        this.parent = parent;
        this.fps = fps;
    }

    @Override
    public void run() {
        parent.activity.fpsTextView.setText(String.valueOf(fps) + " fps/ "+ parent.activity.frameRate + " fps ");
    }
}

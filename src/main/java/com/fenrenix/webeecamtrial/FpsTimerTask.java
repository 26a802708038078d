/*
 * Samples AppConfig.currentFps on the timer thread and hands it to FpsTextUpdater through
 * runOnUiThread, where the text view is changed.
 */
package com.fenrenix.webeecamtrial;

import java.util.TimerTask;

class FpsTimerTask extends TimerTask {


    final WebeecamActivity activity;

    FpsTimerTask(WebeecamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int fps = AppConfig.currentFps;
        activity.runOnUiThread(new FpsTextUpdater(this, fps));
    }
}

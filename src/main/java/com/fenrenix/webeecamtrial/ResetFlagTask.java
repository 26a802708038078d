/*
 * A runnable that clears the activity's exitPending flag when it runs.
 */
package com.fenrenix.webeecamtrial;

class ResetFlagTask implements Runnable {
    final WebeecamActivity activity;
    ResetFlagTask(WebeecamActivity activity) {
        this.activity = activity;
    }
    public void run() {
        activity.exitPending = false;
    }
}

package com.fenrenix.webeecamtrial;

class ResetFlagTask implements Runnable {
    final WebeecamActivity activity;
    ResetFlagTask(WebeecamActivity _activity) {
        activity = _activity;
    }
    public void run() {
        activity.exitPending = false;
    }
}

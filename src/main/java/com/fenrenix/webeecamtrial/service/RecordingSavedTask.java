/*
 * Runnable that shows the saved recording path in a toast through the listener's controller;
 * CameraEventListener posts it to the UI thread.
 */
package com.fenrenix.webeecamtrial.service;

class RecordingSavedTask implements Runnable {

    final CameraEventListener outer;
    final String message;

    RecordingSavedTask(CameraEventListener outer, String message) {
        this.outer = outer;
        this.message = message;
    }

    @Override public void run() {
        outer.owner.showToast("Recording saved at " + this.message);
    }
}

/*
 * Runnable that shows the recording-failure toast through the listener's controller;
 * CameraEventListener posts it to the UI thread.
 */
package com.fenrenix.webeecamtrial.service;

class RecordingErrorTask implements Runnable {

    final CameraEventListener outer;

    RecordingErrorTask(CameraEventListener outer) {
        this.outer = outer;
    }

    @Override public void run() {
        outer.owner.showToast("Something went wrong. Please Try Again");
    }
}

/*
 * Runnable that shows the capture-failure toast through the listener's controller;
 * CameraEventListener posts it with runOnUiThread.
 */
package com.fenrenix.webeecamtrial.service;

class ImageErrorTask implements Runnable {

    final CameraEventListener outer;

    ImageErrorTask(CameraEventListener outer) {
        this.outer = outer;
    }

    @Override public void run() {
        outer.owner.showToast("Something went wrong. Please Try Again");
    }
}

/*
 * Runnable that shows the saved image path in a toast through the listener's controller;
 * CameraEventListener posts it to the UI thread.
 */
package com.fenrenix.webeecamtrial.service;

class ImageSavedTask implements Runnable {

    final CameraEventListener outer;
    final String message;

    ImageSavedTask(CameraEventListener outer, String message) {
        this.outer = outer;
        this.message = message;
    }

    @Override public void run() {
        outer.owner.showToast("Image saved at " + this.message);
    }
}

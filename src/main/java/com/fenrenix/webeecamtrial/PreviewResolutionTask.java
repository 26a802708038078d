/*
 * Runs on the UI thread after a capture finishes. It copies snapshotFormat into previewFormat,
 * reports the capture size, and when that size differs from the preview size restarts the stream
 * at preview size. It then clears AppConfig.capturing, closes the settings menu and loads the last
 * capture.
 */
package com.fenrenix.webeecamtrial;

class PreviewResolutionTask implements Runnable {


    final WebeecamCallbackAdapter owner;

    PreviewResolutionTask(WebeecamCallbackAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.previewFormat = owner.activity.snapshotFormat;
        WebeecamActivity.sendAnalyticsEvent("Snapshots", "SnapShot Resolution", owner.activity.captureWidth + " X " + owner.activity.captureHeight);
        if (owner.activity.captureWidth != owner.activity.previewWidth || owner.activity.captureHeight != owner.activity.previewHeight) {

            // A zero frameRate is replaced by findMinFrameRate's result for this format and size
            // before setStreamFormat uses it.
            if ((owner.activity.frameRate == 0)) {
                owner.activity.frameRate = owner.activity.findMinFrameRate(owner.activity.previewFormat, owner.activity.previewWidth, owner.activity.previewHeight);
            }
            owner.activity.cameraController.setStreamFormat(owner.activity.previewFormat, owner.activity.previewWidth, owner.activity.previewHeight, owner.activity.frameRate);
            // Preview mode 64 sizes the preview to the stream; any other mode uses the AppConfig
            // preview size.
            if (AppConfig.previewMode == 64){
                owner.activity.cameraPreview.setPreviewSize(owner.activity.previewWidth, owner.activity.previewHeight);
            }else{
                owner.activity.cameraPreview.setPreviewSize(AppConfig.previewWidth, AppConfig.previewHeight);
            }
        }
        AppConfig.capturing = false;
        if (owner.activity.settingFragment == null){
            owner.activity.findFragment(WebeecamActivity.RIGHTSIDE_FRAGMENT);
        }
        owner.activity.settingFragment.setMenuOpen(false);
        owner.activity.loadLastCapture();
    }
}

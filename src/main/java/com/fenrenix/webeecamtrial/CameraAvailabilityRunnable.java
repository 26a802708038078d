package com.fenrenix.webeecamtrial;

class CameraAvailabilityRunnable implements Runnable {
    final WebeecamCallbackAdapter owner;
    final boolean hasFrontCamera, hasBackCamera;
    CameraAvailabilityRunnable(WebeecamCallbackAdapter owner, boolean hasFrontCamera, boolean hasBackCamera) {
        this.owner = owner;
        this.hasFrontCamera = hasFrontCamera;
        this.hasBackCamera = hasBackCamera;
    }
    public void run() {
        if (owner.activity.pipFragment == null) {
            owner.activity.findFragment(WebeecamActivity.PIP_FRAGMENT);
        }
        owner.activity.pipFragment.setCameraState(hasFrontCamera, hasBackCamera, owner.activity.pendingCamera);
    }
}

/*
 * Shows, on the UI thread, the dialog for a camera error code reported through
 * WebeecamCallbackAdapter.
 */
package com.fenrenix.webeecamtrial;

import com.fenvorio.WebeecamSDK.WcsError;

class CameraErrorTask implements Runnable {


    final WebeecamCallbackAdapter owner;
    final int errorCode;

    CameraErrorTask(WebeecamCallbackAdapter owner, int errorCode) {
        this.owner = owner;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // Only a failed stream start gets a message dialog asking for a replug; every other code
        // shows the quit dialog.
        if(errorCode == WcsError.WCS_ERROR_START_STREAM_FAILED.getCode()){
            owner.activity.showMessageDialog("Camera Internal Error", "Please Replug the connected camera and Try Again.");
        }else{
            owner.activity.showQuitDialog("Camera Internal Error", "Please Restart the Application and Try Again.");
        }

    }
}

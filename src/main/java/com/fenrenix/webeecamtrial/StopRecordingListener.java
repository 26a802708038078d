/*
 * The Purchase button handler, used by the trial-timeout dialog. An active recording is stopped
 * through onToggleChanged(false) before the store is opened.
 */
package com.fenrenix.webeecamtrial;

import android.content.DialogInterface;

class StopRecordingListener implements DialogInterface.OnClickListener {
    final WebeecamActivity activity;
    StopRecordingListener(WebeecamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (AppConfig.recording) {
            activity.onToggleChanged(false);
        }
        activity.openStore();
    }
}

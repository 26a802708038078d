/*
 * Dialog button handler that terminates the app's own process with killProcess, then calls finish
 * on the activity.
 */
package com.fenrenix.webeecamtrial;

import android.content.DialogInterface;

class KillProcessListener implements DialogInterface.OnClickListener {

    final WebeecamActivity activity;

    KillProcessListener(WebeecamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        android.os.Process.killProcess(android.os.Process.myPid());
        activity.finish();
    }
}

/*
 * The Quit button handler for the trial-timeout dialog; it finishes the activity that the owning
 * timer was built with.
 */
package com.fenrenix.webeecamtrial;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {
    final TrialTimeoutTimer timer;
    ExitAppListener(TrialTimeoutTimer timer) {
        this.timer = timer;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        timer.activity.finish();
    }
}

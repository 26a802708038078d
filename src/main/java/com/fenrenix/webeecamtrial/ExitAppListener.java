package com.fenrenix.webeecamtrial;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {
    final TrialTimeoutTimer timer;
    ExitAppListener(TrialTimeoutTimer _timer) {
        timer = _timer;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        timer.activity.finish();
    }
}

package com.fenrenix.webeecamtrial;

import android.content.DialogInterface;

class PurchaseClickListener implements DialogInterface.OnClickListener {
    final TrialTimeoutTimer timer;
    PurchaseClickListener(TrialTimeoutTimer _timer) {
        timer = _timer;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        timer.activity.openStore();
    }
}

package com.fenrenix.webeecamtrial;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final WebeecamActivity activity;

    DismissDialogListener(WebeecamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
        activity.setUiEnabled(false);
    }
}

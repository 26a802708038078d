package com.fenrenix.webeecamtrial;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final WebeecamActivity activity;
    DismissDialogListener2(WebeecamActivity _activity) {
        activity = _activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

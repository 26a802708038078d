/*
 * A dialog button handler that only dismisses its own dialog and leaves the activity's state
 * untouched.
 */
package com.fenrenix.webeecamtrial;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final WebeecamActivity activity;
    CancelDialogListener(WebeecamActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

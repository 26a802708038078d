/*
 * Dialog button handler that dismisses the clicked dialog and then calls setUiEnabled(false) on
 * the owning WebeecamActivity.
 */
package com.fenrenix.webeecamtrial;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final WebeecamActivity activity;

    DismissDialogListener(WebeecamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setUiEnabled(false);
    }
}

/*
 * A dialog button handler that finishes the banner activity, whichever button or index triggered
 * it.
 */
package com.fenrenix.webeecamtrial;

import android.content.DialogInterface;

class BannerCloseListener implements DialogInterface.OnClickListener {
    final BannerActivity activity;
    BannerCloseListener(BannerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}

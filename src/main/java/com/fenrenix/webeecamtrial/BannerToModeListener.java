/*
 * A click handler that leaves the banner screen for mode selection.
 */
package com.fenrenix.webeecamtrial;

import android.content.Intent;
import android.view.View;

class BannerToModeListener implements View.OnClickListener {
    final BannerActivity activity;
    BannerToModeListener(BannerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        Intent iActivity = new Intent(activity, ModeSelectionActivity.class);
        // CLEAR_TOP removes any activities above an existing mode-selection instance in the task,
        // and finish() afterwards keeps Back from returning to the banner.
        iActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(iActivity);
        activity.finish();
    }
}

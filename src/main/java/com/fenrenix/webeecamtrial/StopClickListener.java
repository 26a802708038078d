package com.fenrenix.webeecamtrial;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final WebeecamActivity activity;
    StopClickListener(WebeecamActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.openStore();
    }
}

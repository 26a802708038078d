package com.fenrenix.webeecamtrial;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final WebeecamActivity activity;
    StopClickListener(WebeecamActivity _activity) {
        activity = _activity;
    }
    @Override
    public void onClick(View view) {
        activity.openStore();
    }
}

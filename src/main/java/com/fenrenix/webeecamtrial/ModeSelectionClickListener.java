/*
 * A click handler for the two mode buttons. It logs the choice, stores the matching ModeType in
 * the activity's extras bundle under "SelectedMode" and then starts the main camera activity. A
 * view with any other id falls through the switch and does nothing.
 */
package com.fenrenix.webeecamtrial;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

class ModeSelectionClickListener implements View.OnClickListener {
    final ModeSelectionActivity activity;
    ModeSelectionClickListener(ModeSelectionActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.normalModeBtn:
                Log.d("ModeSelectionActivity", "Normal mode");
                activity.extras.putSerializable("SelectedMode", ModeSelectionActivity.ModeType.NORMAL_MODE);
                activity.startWebeecamActivity();
                break;
            case R.id.advancedModeBtn:
                Log.d("ModeSelectionActivity", "Advanced mode");
                activity.extras.putSerializable("SelectedMode", ModeSelectionActivity.ModeType.ADVANCED_MODE);
                activity.startWebeecamActivity();
                break;
        }
    }
}

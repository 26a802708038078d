/*
 * Runs as a TimerTask that calls setUiEnabled(true) and, while any of the resolution, PiP or UVC
 * setting menus is visible, hides the annotation menu, fps text, cart button and timer text.
 */
package com.fenrenix.webeecamtrial;

import android.view.View;

import java.util.TimerTask;

class ControlsHideTask extends TimerTask {

    final WebeecamActivity activity;

    ControlsHideTask(WebeecamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setUiEnabled(true);
        if(activity.resolutionSettingMenu.getVisibility() == View.VISIBLE ||
                activity.pipControlMenu.getVisibility() == View.VISIBLE ||
                activity.uvcSettingMenu.getVisibility() == View.VISIBLE){
            activity.annotationControlMenu.setVisibility(View.INVISIBLE);
            activity.fpsTextView.setVisibility(View.INVISIBLE);
            activity.cartButton.setVisibility(View.INVISIBLE);
            activity.appTimerTextView.setVisibility(View.INVISIBLE);
        }
    }
}

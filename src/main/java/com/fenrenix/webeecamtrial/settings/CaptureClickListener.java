/*
 * Sends a shutter button tap to RightSideFragment.onShutterClick, which chooses between a snapshot
 * and toggling recording.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class CaptureClickListener implements View.OnClickListener {
    final RightSideFragment fragment;

    CaptureClickListener(RightSideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onShutterClick();
    }
}

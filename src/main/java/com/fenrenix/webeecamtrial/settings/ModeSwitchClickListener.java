/*
 * Sends a mode button tap to RightSideFragment.switchMode, which flips between capture and video
 * mode unless busy.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class ModeSwitchClickListener implements View.OnClickListener {
    final RightSideFragment fragment;

    ModeSwitchClickListener(RightSideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.switchMode();
    }
}

/*
 * Click handler for the resolution button; it forwards each tap to
 * LeftSideFragment.selectResolutionMenu, which applies the recording and capture guard.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class ResolutionClickListener implements  View.OnClickListener {
    final LeftSideFragment leftSide;
    ResolutionClickListener(LeftSideFragment leftSide){
        this.leftSide = leftSide;
    }
    @Override
    public void onClick(View v) {
        leftSide.selectResolutionMenu();
    }
}

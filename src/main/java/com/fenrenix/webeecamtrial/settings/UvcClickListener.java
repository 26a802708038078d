/*
 * Click handler for the camera settings button; it forwards each tap to
 * LeftSideFragment.selectUvcMenu, which applies the same guard.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class UvcClickListener implements  View.OnClickListener {
    final LeftSideFragment leftSide;
    UvcClickListener(LeftSideFragment leftSide){
        this.leftSide = leftSide;
    }
    @Override
    public void onClick(View v) {
        leftSide.selectUvcMenu();
    }
}

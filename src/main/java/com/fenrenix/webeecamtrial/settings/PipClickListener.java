/*
 * Click handler for the PIP button; it forwards each tap to LeftSideFragment.selectPipMenu, which
 * applies the recording and capture guard.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class PipClickListener implements  View.OnClickListener {
    final LeftSideFragment leftSide;
    PipClickListener(LeftSideFragment leftSide){
        this.leftSide = leftSide;
    }
    @Override
    public void onClick(View v) {
        leftSide.selectPipMenu();
    }
}

/*
 * Click handler for the annotation button: each tap is forwarded to
 * LeftSideFragment.openAnnotationMenu, with no recording or capture check.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class AnnotationClickListener implements  View.OnClickListener {
    final LeftSideFragment leftSide;
    AnnotationClickListener(LeftSideFragment leftSide){
        this.leftSide = leftSide;
    }
    @Override
    public void onClick(View v) {
        leftSide.openAnnotationMenu();
    }
}

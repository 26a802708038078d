/*
 * Eraser button click handler: it calls onAnnotationErase on the fragment's StatusListener, which
 * onAttach sets before any view exists.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class EraserClickListener implements  View.OnClickListener {
    final AnnotationFragment annotationFragment;
    EraserClickListener(AnnotationFragment annotationFragment){
        this.annotationFragment = annotationFragment;
    }
    @Override
    public void onClick(View v) {
        annotationFragment.callback.onAnnotationErase();
    }
}

/*
 * Pencil button click handler: it advances the fragment's pen code by one, wrapping back to 85,
 * and then lets setPenColor update the icon and callback.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class PencilClickListener implements  View.OnClickListener {
    final AnnotationFragment annotationFragment;
    PencilClickListener(AnnotationFragment annotationFragment){
        this.annotationFragment = annotationFragment;
    }
    @Override
    public void onClick(View v) {
        // cycle through the pen colors 85..89
        { if(annotationFragment.penColor==89) annotationFragment.penColor=85; else annotationFragment.penColor++; annotationFragment.setPenColor(annotationFragment.penColor); }
    }
}

package com.fenrenix.webeecamtrial;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Shows each button's word (a TextView with android:labelFor) only while the button it names is visible
 */
class LabelVisibilityListener implements ViewTreeObserver.OnPreDrawListener {
    final View root;
    LabelVisibilityListener(View root) {
        this.root = root;
    }
    @Override
    public boolean onPreDraw() {
        showWithButtons(root);
        return true;
    }
    private void showWithButtons(View view) {
        if (view.getLabelFor() != View.NO_ID)
            view.setVisibility(root.findViewById(view.getLabelFor()).getVisibility());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                showWithButtons(((ViewGroup) view).getChildAt(i));
        }
    }
}

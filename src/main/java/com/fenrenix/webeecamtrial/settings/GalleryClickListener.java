/*
 * Sends a gallery button tap to RightSideFragment.openGallery, which picks the gallery argument
 * from the capture mode.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

class GalleryClickListener implements View.OnClickListener {
    final RightSideFragment fragment;

    GalleryClickListener(RightSideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openGallery();
    }
}

/*
 * Callback trio for a toggle state, mic state and gallery media type.
 */
package com.fenrenix.webeecamtrial.callback;

public interface ToggleListener {

    void onToggleChanged(boolean isOn);
    void onMicToggle(Boolean isOn);
    void onGalleryOpen(int mediaType);
}

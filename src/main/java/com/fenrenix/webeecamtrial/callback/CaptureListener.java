/*
 * Declares four no-argument toggle callbacks for menus and annotation.
 */
package com.fenrenix.webeecamtrial.callback;

public interface CaptureListener {

    void onResolutionMenuToggle();

    void onAnnotationToggle();

    void onPipMenuToggle();

    void onCameraSettingsMenuToggle();
}

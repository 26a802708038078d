/*
 * Callback pair reporting a new pen colour or an erase request.
 */
package com.fenrenix.webeecamtrial.callback;

public interface StatusListener {
    void onPenColorChanged(int penColor);

    void onAnnotationErase();
}

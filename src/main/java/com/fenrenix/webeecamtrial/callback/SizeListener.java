package com.fenrenix.webeecamtrial.callback;

public interface SizeListener {

    void onSizeChanged();

    void onSizeReset();

    void onSizeRead(int result, int width);

    void onSizeSet(int result, int width);
}

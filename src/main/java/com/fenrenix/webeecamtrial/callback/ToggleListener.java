package com.fenrenix.webeecamtrial.callback;

public interface ToggleListener {

    void onToggleChanged(boolean isOn);
    void onToggleSet(Boolean isOn);
    void onModeSet(int mode);
}

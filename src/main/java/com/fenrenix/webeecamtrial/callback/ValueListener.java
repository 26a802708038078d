package com.fenrenix.webeecamtrial.callback;

public interface ValueListener {

    void onValueSet(int value);

    void onValueRead(int value);
}

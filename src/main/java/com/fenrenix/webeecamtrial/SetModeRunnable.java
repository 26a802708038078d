package com.fenrenix.webeecamtrial;

class SetModeRunnable implements Runnable {
    final WebeecamCallbackAdapter owner;
    final boolean flagA, flagB;
    SetModeRunnable(WebeecamCallbackAdapter _owner, boolean _flagA, boolean _flagB) {
        owner = _owner;
        flagA = _flagA;
        flagB = _flagB;
    }
    public void run() {
        if (owner.activity.pipFragment == null) {
            owner.activity.findFragment(WebeecamActivity.PIP_FRAGMENT);
        }
        owner.activity.pipFragment.setCameraState(flagA, flagB, owner.activity.pendingCamera);
    }
}

package com.fenrenix.webeecamtrial;

class PipControlRunnable implements Runnable {
    final WebeecamCallbackAdapter owner;
    final boolean enabled;
    final int pipIndex;
    PipControlRunnable(WebeecamCallbackAdapter _owner, boolean _enabled, int _pipIndex) {
        owner = _owner;
        enabled = _enabled;
        pipIndex = _pipIndex;
    }
    @Override
    public void run() {
        owner.activity.logDebug("onRequestedPIPControlFinished invoked");

        if (enabled && WebeecamActivity.PipCommand.values()[pipIndex] != WebeecamActivity.PipCommand.DISABLE) {
            if (owner.activity.pipFragment == null) {
                owner.activity.findFragment(WebeecamActivity.PIP_FRAGMENT);
            }
            owner.activity.pipFragment.enableSelection();
        }
    }
}

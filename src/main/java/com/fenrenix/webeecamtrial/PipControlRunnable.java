/*
 * Handles the end of a picture-in-picture request by enabling position selection in the PiP
 * fragment, unless the request failed or disabled PiP.
 */
package com.fenrenix.webeecamtrial;

class PipControlRunnable implements Runnable {
    final WebeecamCallbackAdapter owner;
    final boolean succeeded;
    final int pipCommand;
    PipControlRunnable(WebeecamCallbackAdapter owner, boolean succeeded, int pipCommand) {
        this.owner = owner;
        this.succeeded = succeeded;
        this.pipCommand = pipCommand;
    }
    @Override
    public void run() {
        owner.activity.logDebug("onRequestedPIPControlFinished invoked");

        // The ordinal lookup runs only when succeeded is true. In that case an out-of-range
        // pipCommand throws ArrayIndexOutOfBoundsException.
        if (succeeded && WebeecamActivity.PipCommand.values()[pipCommand] != WebeecamActivity.PipCommand.DISABLE) {
            if (owner.activity.pipFragment == null) {
                owner.activity.findFragment(WebeecamActivity.PIP_FRAGMENT);
            }
            owner.activity.pipFragment.enableSelection();
        }
    }
}

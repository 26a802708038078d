/*
 * Uses the same fragment lookup as SetOptionsRunnable but hands the map to applyControls. If
 * findFragment leaves uvcFragment null, the call throws.
 */
package com.fenrenix.webeecamtrial;

import java.util.Map;

class UpdateOptionsRunnable implements Runnable {
    final WebeecamCallbackAdapter owner;
    final Map options;
    UpdateOptionsRunnable(WebeecamCallbackAdapter owner, Map options) {
        this.owner = owner;
        this.options = options;
    }
    public void run() {
        if (owner.activity.uvcFragment == null) {
            owner.activity.findFragment(WebeecamActivity.CAMERA_SETTINGS_FRAGMENT);
        }
        owner.activity.uvcFragment.applyControls(options);
    }
}

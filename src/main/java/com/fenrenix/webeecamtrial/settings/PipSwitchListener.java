/*
 * Handles PIP switch changes. It first asks the host for camera permission; if that is refused, it
 * puts the switch back off with itself detached so the revert does not re-enter. It then checks
 * the camera flags, and with no camera at all it warns and turns the switch off silently.
 * Otherwise it reports the new state to the host and enables or dims the icons.
 */
package com.fenrenix.webeecamtrial.settings;

import android.widget.CompoundButton;

import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;

class PipSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final PipFragment pipFragment;
    PipSwitchListener(PipFragment pipFragment){
        this.pipFragment = pipFragment;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        if(!((WebeecamActivity)pipFragment.getActivity()).requestCameraPermission()) {
            pipFragment.pipSwitch.setOnCheckedChangeListener(null);
            pipFragment.pipSwitch.setChecked(false);
            pipFragment.pipSwitch.setOnCheckedChangeListener(pipFragment.switchListener);
            return;
        }
        else if(!pipFragment.hasInbuiltCamera && pipFragment.hasUsbCamera){
            // With only a USB camera, pipCameraId is forced to 0 and the flip icon is dimmed.
            // setControlsEnabled(true) then leaves it dim because it re-whitens that icon only
            // when both cameras exist.
            AppConfig.pipCameraId = 0;
            PipFragment.tintDrawable(pipFragment.cameraFlipIcon, pipFragment.getActivity().getResources().getColor(R.color.disabledIconColor));
        }
        else if(pipFragment.hasInbuiltCamera && !pipFragment.hasUsbCamera){
            PipFragment.tintDrawable(pipFragment.cameraFlipIcon, pipFragment.getActivity().getResources().getColor(R.color.disabledIconColor));
        }
        else if(!pipFragment.hasInbuiltCamera && !pipFragment.hasUsbCamera)
        {
            pipFragment.showToast("Android Device does not have any inbuilt Camera");
            pipFragment.setSwitchState(false,true);
            return;
        }
        pipFragment.callback.onFeatureToggled(isChecked);
        pipFragment.setControlsEnabled(isChecked);
    }
}

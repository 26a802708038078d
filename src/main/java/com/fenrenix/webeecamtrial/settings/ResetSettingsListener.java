package com.fenrenix.webeecamtrial.settings;

import android.content.DialogInterface;

import com.fenrenix.webeecamtrial.WebeecamActivity;

/**
 * This is the listener for Reset Settings Button
 * 
 */
class ResetSettingsListener implements DialogInterface.OnClickListener {
	final CameraSettingsFragment owner;

	ResetSettingsListener(CameraSettingsFragment owner) {
		this.owner = owner;
	}

	/**
	 * Confirms the reset: restores the default settings and refreshes the controls
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog closes before the reset runs.
		dialog.dismiss();

		// Reset the camera to init state with default values
		owner.listener.onControlsReset();

		// After reset, sync the views to current state of camera
		owner.syncControlValues();

		owner.showToast("Camera Settings has been reset to default");
		WebeecamActivity.sendAnalyticsEvent("Features", "Reset Settings", null);

		// These auto flags are set to on only after the sync and the toast have run.
		owner.autoFocusEnabled = true;
		owner.autoExposureEnabled = true;
		owner.autoWhiteBalanceEnabled = true;
		owner.whiteBalanceSwitchOn = true;
	}
}

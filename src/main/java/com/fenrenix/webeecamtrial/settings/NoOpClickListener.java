/*
 * Dialog button listener with an empty click handler; it holds the fragment it was created for.
 */
package com.fenrenix.webeecamtrial.settings;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing
 * 
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
	final CameraSettingsFragment owner;

	NoOpClickListener(CameraSettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}

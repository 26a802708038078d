package com.fenrenix.webeecamtrial.pushNotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrenix.webeecamtrial.BannerActivity;

/**
 * Opened by a tap on a push notification.
 */
public class NotificationResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launch the app as the launcher does
		Intent intent = new Intent(this, BannerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}

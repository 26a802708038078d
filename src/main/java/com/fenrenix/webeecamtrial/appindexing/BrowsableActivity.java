/*
 * Starts WebeecamActivity in normal mode, clearing any activities above an existing instance, then
 * finishes itself so it does not stay on the back stack.
 */
package com.fenrenix.webeecamtrial.appindexing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrenix.webeecamtrial.ModeSelectionActivity;
import com.fenrenix.webeecamtrial.WebeecamActivity;

public class BrowsableActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launch the main activity
		Intent intent = new Intent(this, WebeecamActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("SelectedMode", ModeSelectionActivity.ModeType.NORMAL_MODE);
		startActivity(intent);
		finish();
	}
}

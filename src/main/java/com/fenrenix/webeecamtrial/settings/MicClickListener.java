/*
 * Flips the shared AppConfig.micMuted flag on each mic button tap. It then swaps the icon, tells
 * the fragment's listener the new state (true means the mic is now on) and shows a toast.
 * RightSideFragment.setRecording(false) later resets the flag to unmuted.
 */
package com.fenrenix.webeecamtrial.settings;

import android.view.View;

import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.R;

class MicClickListener implements View.OnClickListener {
    final RightSideFragment fragment;

    MicClickListener(RightSideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        if(AppConfig.micMuted == true)
        {
            AppConfig.micMuted = false;
            fragment.micButton.setImageResource(R.drawable.mic);
            fragment.listener.onMicToggle(true);
            fragment.showToast("Microphone is ON");
        }
        else
        {
            AppConfig.micMuted = true;
            fragment.micButton.setImageResource(R.drawable.mic_off);
            fragment.listener.onMicToggle(false);
            fragment.showToast("Microphone is OFF");
        }
    }
}

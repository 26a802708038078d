/*
 * A countdown timer that drives the on-screen recording clock.
 */
package com.fenrenix.webeecamtrial;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

class RecordingTimer extends CountDownTimer {
    final WebeecamActivity activity;
    RecordingTimer(WebeecamActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    /**
     * The clock counts up from zero only when the timer starts at 24 hours. At 86,399,000 ms left,
     * hours 23, minutes 1439 % 60 = 59 and seconds 86399 % 60 = 59 give 00:00:00; a second later
     * the display reads 00:00:01.
     */
    @Override
    public void onTick(long millis) {
        // Turns the remaining time into elapsed hh:mm:ss
        String recordTime = String.format("%02d:%02d:%02d", 23 - TimeUnit.MILLISECONDS.toHours(millis),
                59 - TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1), 59 -
                        TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
        activity.videoTimerTextView.setText(recordTime);
        // The capture button comes back only on a tick that formats to exactly 00:00:01.
        if (recordTime.equals("00:00:01") ) {
            activity.settingFragment.captureButton.setEnabled(true);
        }
    }

    @Override
    public void onFinish() {
        activity.videoTimerTextView.setText("");
    }
}

package com.fenrenix.webeecamtrial.pushNotification;

import android.app.Activity;

/**
 * Opened by a tap on a push notification.
 */
public class NotificationResultActivity extends Activity {
}

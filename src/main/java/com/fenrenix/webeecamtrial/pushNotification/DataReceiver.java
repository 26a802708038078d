package com.fenrenix.webeecamtrial.pushNotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This class will start the {@link NotificationService} when notification data is
 * received.
 */
public class DataReceiver extends WakefulBroadcastReceiver {

    /**
     * The intent is redirected to NotificationService with its extras intact. The wake lock taken
     * here is held until the service calls completeWakefulIntent on that same intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that NotificationService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                NotificationService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        //noinspection deprecation
        setResultCode(Activity.RESULT_OK);
    }
}

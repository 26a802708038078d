/*
 * Handles GCM intents on the IntentService worker thread and turns each one into a status-bar
 * notification. onHandleIntent sorts the intent by GCM message type. Send errors and server-side
 * deletions show the whole extras bundle as text, and ordinary messages show only the "message"
 * extra. Every notification opens NotificationResultActivity when tapped and is posted under id 1,
 * so a new one replaces the one before it. The wake lock held for the intent is released at the
 * end of each call, whether or not anything was shown.
 */
package com.fenrenix.webeecamtrial.pushNotification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import com.fenrenix.webeecamtrial.R;

public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Intents with no extras, or with an unrecognised message type, produce no notification
        // but still reach the wake-lock release below.
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(NotificationService.this);
            String messageType = gcm.getMessageType(intent);
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                showNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                showNotification("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // String.valueOf turns a missing "message" extra into the text "null" instead of
                // throwing.
                String title=String.valueOf(extras.get("message"));
                showNotification(title);
            }
        }
        // Must run for every intent, ignored ones included, or the wake lock taken when the
        // wakeful receiver started this service stays held.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String messageReceived) {
        PendingIntent contentIntent;
        Intent intent = new Intent(this, NotificationResultActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated in place.
        contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.gcm_notification_icon);
        builder.setColor(Color.parseColor("#284370"));
        builder.setDefaults(7);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        String applicationName = getApplicationContext().getPackageName();
        // Titles are chosen by package name, so the same code shows a different title in each
        // package it is built into.
        if (applicationName.equals("com.fenrenix.webeecam")) {
            builder.setContentTitle("Webeecam");
        } else {
            builder.setContentTitle("Webeecam Free");
        }


        // Big-text style lets long messages expand past the single collapsed line given by
        // setContentText.
        NotificationCompat.BigTextStyle style=new NotificationCompat.BigTextStyle();
        style.bigText(messageReceived);
        builder.setStyle(style);
        builder.setContentText(messageReceived);

        // Post a notification to be shown in the status bar, stream, etc.
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .notify(1, builder.build());

    }

}

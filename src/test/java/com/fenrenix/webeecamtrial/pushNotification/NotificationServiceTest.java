/*
 * Drives a push message through the app the way the system would: a broadcast reaches the app's
 * receiver, the receiver starts NotificationService, and the service posts a notification that is
 * then read back from the shadow NotificationManager. The first test follows the notification's
 * tap intent into NotificationResultActivity and on to BannerActivity. The second checks the text
 * posted for a deleted-messages report.
 */
package com.fenrenix.webeecamtrial.pushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenrenix.webeecamtrial.BannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification deliver(Intent push) {
        // Setting the package makes the broadcast explicit, so only this app's receivers get it.
        app.sendBroadcast(push.setPackage(app.getPackageName()));
        // The receiver runs only when the main looper is idled; before that no service has been
        // started for the next line to find.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built by hand from the intent the receiver started, and handleIntent does
        // its work on this thread, so the notification exists when the next lines read it.
        Robolectric.buildIntentService(NotificationService.class, started).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 1; both tests depend on the service using that
        // id.
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void pushMessageShowsNotificationOpeningResultActivity() {
        Notification notification = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "New filters are here"));
        assertEquals("New filters are here", shadowOf(notification).getContentText().toString());
        assertEquals("Webeecam Free", shadowOf(notification).getContentTitle().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationResultActivity.class.getName(), opened.getComponent().getClassName());
        NotificationResultActivity result = Robolectric.buildActivity(NotificationResultActivity.class, opened).setup().get();
        // The result activity finishes itself at once and hands over to BannerActivity.
        assertTrue(result.isFinishing());
        assertEquals(BannerActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedMessagesAreReported() {
        Notification notification = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        // Only the prefix is checked, so the form of the count after it is left open.
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("Deleted messages on server: "));
    }
}

/*
 * Robolectric tests for the banner screen. With USB host support it starts the network service and
 * hands over to mode selection on a tap, and without that support a warning dialog closes it.
 */
package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {

    @Test
    public void bannerStartsTheNetworkServiceAndATapOpensModeSelection() {
        // This test declares USB host support, while the second test leaves it undeclared to get
        // the warning.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        BannerActivity banner = Robolectric.setupActivity(BannerActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NetworkService.class.getName(), service.getComponent().getClassName());
        // Both boolean extras must be set on the intent of the started service.
        assertTrue(service.getBooleanExtra("WebeecamUserDetails", false) && service.getBooleanExtra("gcm_users", false));

        banner.findViewById(R.id.sdkBannerImageView).performClick();
        assertEquals(ModeSelectionActivity.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
        // Opening mode selection also finishes the banner.
        assertTrue(banner.isFinishing());
    }

    @Test
    public void withoutUsbHostSupportTheBannerWarnsAndCloses() {
        BannerActivity banner = Robolectric.setupActivity(BannerActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Hardware support", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the button's click left on the main looper, which finishes the
        // banner.
        ShadowLooper.idleMainLooper();
        assertTrue(banner.isFinishing());
    }
}

/*
 * Drives the store screen opened from the main screen's cart button: product buttons update the
 * price total and the buy button, buy now sets a pending product on the InAppPurchaseWrapper
 * singleton, and a Play Store answer fed straight into onActivityResult unlocks features, sends
 * the order to NetworkService, empties the trial timer and turns off WCS.showLogo. The wrapper's
 * static instance is nulled before and after each test and showLogo is set back afterwards,
 * because both are static and would otherwise carry over between tests. Helpers run the main
 * looper to idle after each click so posted work has happened before anything is asserted.
 */
package com.fenrenix.webeecamtrial.InAppPurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrenix.webeecamtrial.ModeSelectionActivity;
import com.fenrenix.webeecamtrial.NetworkService;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;
import com.fenvorio.WebeecamSDK.WCS;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    /**
     * Shared by the tests; sentOrder reads the services started on it.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** A fresh wrapper per test (it is a process-wide singleton), and none left for later tests. */
    @Before
    @After
    public void resetWrapper() throws Exception {
        // Reflection reaches the private static field that holds the singleton;
        // InAppPurchaseWrapperTest calls this same method for its own setup.
        Field instance = InAppPurchaseWrapper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restoreWatermark() {
        // The purchase test clears this static flag; setting it back keeps the watermark on for
        // the tests that follow.
        WCS.showLogo = true;
    }

    /** The Play Store's answer to a purchase flow: only tests hand it over. */
    static Intent playStoreAnswer(String sku, String orderId) {
        // RESPONSE_CODE 0 plus purchase JSON and a signature; the payload is the package name with
        // the sku appended, and token and signature are built from the sku, so sku pip gives
        // token-pip and signature-pip.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.fenrenix.webeecamtrial\","
                        + "\"productId\":\"" + sku + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                        + "\"developerPayload\":\"com.fenrenix.webeecamtrial" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "signature-" + sku);
    }

    static void idle() {
        // Runs every task on the main looper whose time has come, so the effects of a click are
        // visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    WebeecamActivity mainScreen() {
        // The same SelectedMode extra ModeSelectionActivity puts in, here NORMAL_MODE.
        Intent intent = new Intent(app, WebeecamActivity.class)
                .putExtra("SelectedMode", ModeSelectionActivity.ModeType.NORMAL_MODE);
        WebeecamActivity main = Robolectric.buildActivity(WebeecamActivity.class, intent).setup().get();
        idle();
        return main;
    }

    InAppPurchase openStore(WebeecamActivity main) {
        click(main, R.id.cartBtn);
        // getNextStartedActivity removes the intent from the queue; the store is then built from
        // that exact intent, so it sees whatever the main screen put in it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppPurchase.class.getName(), opened.getComponent().getClassName());
        InAppPurchase store = Robolectric.buildActivity(InAppPurchase.class, opened).setup().get();
        idle();
        return store;
    }

    /** The purchase order handed to NetworkService, if any. */
    static Intent sentOrder(Application app) {
        Intent started;
        // Drains the started-services queue until an order turns up; every service started before
        // it is discarded, and null means none was an order.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(NetworkService.class.getName())
                    && started.getBooleanExtra("PurchaseOrderDetails", false)) {
                return started;
            }
        }
        return null;
    }

    static String timerAfterFiveSeconds(WebeecamActivity main) {
        // Advances the main looper clock five seconds so the timer text is refreshed: unpaid shows
        // a countdown, paid shows an empty text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return ((TextView) main.findViewById(R.id.appTimerTextView)).getText().toString();
    }

    @Test
    public void selectingProductsShowsTheirTotal() {
        InAppPurchase store = openStore(mainScreen());
        click(store, R.id.licenseModeBtn);
        click(store, R.id.pipProductBtn);
        // Licensed mode and pip together total 6.00; dropping licensed mode leaves 3.00 for pip,
        // so each adds 3.00 here.
        assertEquals("Total - $ 6.00", store.totalProductPrice.getText().toString());
        assertEquals(View.VISIBLE, store.buyNowButton.getVisibility());
        click(store, R.id.licenseModeBtn);
        assertEquals("Total - $ 3.00", store.totalProductPrice.getText().toString());
        click(store, R.id.pipProductBtn);
        // With nothing selected the total is blank and buy now is INVISIBLE rather than GONE.
        assertEquals("", store.totalProductPrice.getText().toString());
        assertEquals(View.INVISIBLE, store.buyNowButton.getVisibility());
    }

    @Test
    public void buyNowReachesBillingAndTheAppStaysUnpaid() {
        WebeecamActivity main = mainScreen();
        InAppPurchase store = openStore(main);
        click(store, R.id.licenseModeBtn);
        click(store, R.id.buyNowBtn);
        // Licensed mode alone is bought as the advancedmode product.
        assertEquals("advancedmode", InAppPurchaseWrapper.getInstance(store).pendingProductId);
        assertFalse(InAppPurchaseWrapper.getInstance(store).isFeatureEnabled(WebeecamActivity.TrialFeature.FEATURE_LICENSED_MODE));
        assertTrue(store.licenseModeButton.isEnabled());
        // No billing result is ever delivered, so the countdown keeps running, the logo stays and
        // no order reaches NetworkService.
        assertTrue(timerAfterFiveSeconds(main).startsWith("Webeecam Free closes in "));
        assertTrue(WCS.showLogo);
        assertEquals(null, sentOrder(app));
    }

    @Test
    public void secondMainScreenInOneProcessReachesThePurchaseFlow() {
        // A first main screen is built and destroyed in the same process; the purchase flow must
        // still reach the wrapper from the second one.
        Robolectric.buildActivity(WebeecamActivity.class, new Intent(app, WebeecamActivity.class)
                .putExtra("SelectedMode", ModeSelectionActivity.ModeType.NORMAL_MODE)).setup().destroy();
        InAppPurchase store = openStore(mainScreen());
        click(store, R.id.pipProductBtn);
        click(store, R.id.buyNowBtn);
        assertEquals("pip", InAppPurchaseWrapper.getInstance(store).pendingProductId);
    }

    @Test
    public void recordedPurchaseUnlocksItsFeaturesInStoreAndMainScreen() {
        WebeecamActivity main = mainScreen();
        InAppPurchase store = openStore(main);
        click(store, R.id.licenseModeBtn);
        click(store, R.id.pipProductBtn);
        click(store, R.id.buyNowBtn);
        // Delivered directly with request code 10001 and RESULT_OK; the sku pip_and_advancedmode
        // covers both selected products.
        store.onActivityResult(10001, Activity.RESULT_OK, playStoreAnswer("pip_and_advancedmode", "GPA.1234-5678-9012-34567"));
        idle();

        // The order handed to NetworkService carries the orderId from the purchase data.
        Intent order = sentOrder(app);
        assertEquals("GPA.1234-5678-9012-34567", order.getStringExtra("orderId"));
        // Both bought products are disabled, the unbought annotation button stays enabled, the
        // selection total resets and a dialog shows.
        assertFalse(store.pipButton.isEnabled());
        assertFalse(store.licenseModeButton.isEnabled());
        assertTrue(store.annotationButton.isEnabled());
        assertEquals("", store.totalProductPrice.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An empty timer and no logo show that the main screen also learned of the purchase.
        assertEquals("", timerAfterFiveSeconds(main));
        assertFalse(WCS.showLogo);
    }
}

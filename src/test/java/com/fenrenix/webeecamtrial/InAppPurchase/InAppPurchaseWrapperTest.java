/*
 * Exercises InAppPurchaseWrapper directly: which order ids count as valid, which combined product
 * id a selection buys, that an order with a rejected id is still sent but unlocks nothing, and
 * that owned products are read back when a new wrapper is set up. Each test gets a wrapper built
 * from the application, with a listener that records every feature callback into a map, so what
 * the wrapper reported can be checked without a main screen. click, idle, playStoreAnswer and
 * sentOrder are shared with InAppPurchaseTest.
 */
package com.fenrenix.webeecamtrial.InAppPurchase;

import static com.fenrenix.webeecamtrial.InAppPurchase.InAppPurchaseTest.click;
import static com.fenrenix.webeecamtrial.InAppPurchase.InAppPurchaseTest.idle;
import static com.fenrenix.webeecamtrial.InAppPurchase.InAppPurchaseTest.playStoreAnswer;
import static com.fenrenix.webeecamtrial.InAppPurchase.InAppPurchaseTest.sentOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fenrenix.webeecamtrial.InAppPurchase.util.Purchase;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseWrapperTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Latest value each callback reported, keyed pip, annotation and licensed; a missing key means
     * that callback never fired.
     */
    final Map<String, Boolean> features = new HashMap<>();

    /** A fresh wrapper, with a listener standing for the main screen's. */
    @Before
    public void freshWrapper() throws Exception {
        // resetWrapper is an instance method, so a throwaway InAppPurchaseTest is made just to
        // call it.
        new InAppPurchaseTest().resetWrapper();
        InAppPurchaseWrapper.getInstance(app).setPurchaseListener(new InAppPurchaseWrapper.FeatureStateListener() {
            public void onPipChanged(boolean enable) { features.put("pip", enable); }
            public void onAnnotationChanged(boolean enable) { features.put("annotation", enable); }
            public void onLicensedModeChanged(boolean enable) { features.put("licensed", enable); }
        });
    }

    @After
    public void dropWrapper() throws Exception {
        new InAppPurchaseTest().resetWrapper();
    }

    InAppPurchase store() {
        // Built without an intent, unlike InAppPurchaseTest, which opens the store from the cart
        // button.
        InAppPurchase store = Robolectric.buildActivity(InAppPurchase.class).setup().get();
        idle();
        return store;
    }

    @Test
    public void onlyMissingOrPlayStoreOrderIdsAreValid() throws Exception {
        InAppPurchaseWrapper wrapper = InAppPurchaseWrapper.getInstance(app);
        // Null is invalid and a purchase without orderId is valid; a GPA. id whose last group has
        // five digits passes, the same with four fails, and an id in another format fails.
        assertFalse(wrapper.isValidPurchase(null));
        assertTrue(wrapper.isValidPurchase(new Purchase("{\"productId\":\"pip\"}", "s")));
        assertTrue(wrapper.isValidPurchase(new Purchase("{\"orderId\":\"GPA.1234-5678-9012-34567\"}", "s")));
        assertFalse(wrapper.isValidPurchase(new Purchase("{\"orderId\":\"GPA.1234-5678-9012-3456\"}", "s")));
        assertFalse(wrapper.isValidPurchase(new Purchase("{\"orderId\":\"12999763169054705758.1371079406387615\"}", "s")));
    }

    @Test
    public void selectedProductsBuyTheirCombinedProduct() {
        InAppPurchase store = store();
        click(store, R.id.annotationProductBtn);
        click(store, R.id.licenseModeBtn);
        click(store, R.id.buyNowBtn);
        // Annotation plus licensed mode buys screenwriting_and_advancedmode; the selection stays
        // after the press, so adding pip then buys allproducts.
        assertEquals("screenwriting_and_advancedmode", InAppPurchaseWrapper.getInstance(store).pendingProductId);
        click(store, R.id.pipProductBtn);
        click(store, R.id.buyNowBtn);
        assertEquals("allproducts", InAppPurchaseWrapper.getInstance(store).pendingProductId);
    }

    @Test
    public void orderWithForeignOrderIdIsReportedButUnlocksNothing() {
        InAppPurchase store = store();
        click(store, R.id.pipProductBtn);
        click(store, R.id.buyNowBtn);
        // Order id 1234 fails the format check shown in the first test.
        store.onActivityResult(10001, Activity.RESULT_OK, playStoreAnswer("pip", "1234"));
        idle();
        // The order is still reported to NetworkService even though it unlocks nothing.
        assertEquals("1234", sentOrder(app).getStringExtra("orderId"));
        assertFalse(InAppPurchaseWrapper.getInstance(store).isFeatureEnabled(TrialFeature.FEATURE_PIP));
        assertTrue(store.pipButton.isEnabled());
    }

    @Test
    public void ownedProductsAndBundlesAreRestoredAtSetup() throws Exception {
        InAppPurchase store = store();
        click(store, R.id.pipProductBtn);
        click(store, R.id.buyNowBtn);
        // One single product and one bundle are recorded before the restore is tested.
        store.onActivityResult(10001, Activity.RESULT_OK, playStoreAnswer("pip", "GPA.1111-2222-3333-44444"));
        store.onActivityResult(10001, Activity.RESULT_OK, playStoreAnswer("screenwriting_and_advancedmode", "GPA.1111-2222-3333-55555"));
        idle();
        // Clearing the webeecamstore preferences means the restore below cannot come from values
        // saved there.
        app.getSharedPreferences("webeecamstore", 0).edit().clear().commit();

        // A new wrapper with a new listener; the restore happens during its setup and reaches the
        // listener once the looper idles.
        freshWrapper();
        idle();
        assertEquals(Boolean.TRUE, features.get("pip"));
        // Annotation and licensed mode both come from the single screenwriting_and_advancedmode
        // bundle.
        assertEquals(Boolean.TRUE, features.get("annotation"));
        assertEquals(Boolean.TRUE, features.get("licensed"));
        assertTrue(InAppPurchaseWrapper.getInstance(app).isFeatureEnabled(TrialFeature.FEATURE_LICENSED_MODE));
    }
}

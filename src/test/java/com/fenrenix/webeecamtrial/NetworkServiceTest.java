/*
 * Runs NetworkService against a local ReportServer, whose url reaches the service through the
 * webeecam.report.url system property, and checks the form posts that arrive. Device details and
 * purchase orders arrive encrypted, and decrypt undoes them with AES in ECB mode with PKCS5
 * padding over Base64, using the key returned by the service's own key method through reflection.
 * The push registration post carries plain fields. Tests cover sending only once across repeated
 * starts, resending after a failed attempt, sending nothing without a network, and plus signs
 * surviving form encoding.
 */
package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    private ReportServer server;

    @Before
    public void startServer() throws Exception {
        // Built with 0 and its url() read back, so no test hardcodes an address.
        server = new ReportServer(0);
        System.setProperty("webeecam.report.url", server.url());
    }

    @After
    public void stopServer() {
        // The property is cleared so no later test posts to a stopped server.
        System.clearProperty("webeecam.report.url");
        server.stop();
    }

    static NetworkService run(Intent intent) {
        // handleIntent runs onHandleIntent on the test thread, so every post has arrived when run
        // returns.
        return Robolectric.buildIntentService(NetworkService.class, intent).create().handleIntent().get();
    }

    static JSONObject decrypt(NetworkService service, String value) throws Exception {
        Method key = NetworkService.class.getDeclaredMethod("nativeGetEncrpytionKey");
        key.setAccessible(true);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The bytes of the key string are the AES key, so its length picks the AES key size.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(((String) key.invoke(service)).getBytes(), "AES"));
        return new JSONObject(new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), "UTF-8"));
    }

    @Test
    public void bannerStartPostsDeviceDetailsAndPushRegistrationOnce() throws Exception {
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
        // BannerActivity starts the service itself; its intent is kept and run twice.
        Intent start = shadowOf(banner).getNextStartedService();
        NetworkService service = run(start);
        List<Map<String, String>> posts = server.received();
        // First the encrypted device details, then the registration post.
        assertEquals(2, posts.size());
        JSONObject details = decrypt(service, posts.get(0).get("WebeecamUserDetails"));
        assertEquals(Build.MODEL, details.getString("User_Mobile_Device_Model"));
        assertEquals(Build.VERSION.SDK_INT, details.getInt("User_Mobile_OS_Version"));
        String regId = posts.get(1).get("gcm_regId");
        assertTrue(regId.startsWith("APA91b"));
        assertEquals("YES", posts.get(1).get("isFree_app"));
        assertEquals("2.1.6", posts.get(1).get("app_version"));

        // The second run with the same intent adds no post, and the regId sent is the one kept in
        // the MainActivity preferences.
        run(start);
        assertEquals(2, server.received().size());
        assertEquals(regId, RuntimeEnvironment.getApplication()
                .getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("regId", ""));
    }

    @Test
    public void formValuesReachTheServerAsSentPlusSignsIncluded() throws Exception {
        // An unencoded plus would read back as a space on the server; both the encrypted details
        // and the plain device_model field must keep it.
        ShadowBuild.setModel("Galaxy S10+");
        NetworkService service = run(new Intent().putExtra("WebeecamUserDetails", true).putExtra("gcm_users", true));
        List<Map<String, String>> posts = server.received();
        assertEquals("Galaxy S10+", decrypt(service, posts.get(0).get("WebeecamUserDetails")).getString("User_Mobile_Device_Model"));
        assertEquals("Galaxy S10+", posts.get(1).get("device_model"));
    }

    @Test
    public void reportsThatFailedAreSentAgainOnTheNextStart() throws Exception {
        Intent start = new Intent().putExtra("WebeecamUserDetails", true).putExtra("gcm_users", true);
        // With the server stopped, both sends of the first run fail; the server restarted on a new
        // url receives both on the second run.
        server.stop();
        run(start);
        server = new ReportServer(0);
        System.setProperty("webeecam.report.url", server.url());
        run(start);
        assertEquals(2, server.received().size());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected, so even the purchase order is not sent.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        run(new Intent().putExtra("WebeecamUserDetails", true).putExtra("gcm_users", true)
                .putExtra("PurchaseOrderDetails", true));
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void purchaseOrderReachesTheServerEncrypted() throws Exception {
        NetworkService service = run(new Intent().putExtra("PurchaseOrderDetails", true)
                .putExtra("orderId", "GPA.1234-5678-9012-34567").putExtra("productId", "pip")
                .putExtra("purchaseTime", 1700000000000L).putExtra("purchaseState", 0));
        // purchaseState goes in but is not checked here.
        JSONObject order = decrypt(service, server.received().get(0).get("PurchaseOrderDetails"));
        assertEquals("GPA.1234-5678-9012-34567", order.getString("orderId"));
        assertEquals("pip", order.getString("productId"));
        assertEquals(1700000000000L, order.getLong("purchaseTime"));
    }
}

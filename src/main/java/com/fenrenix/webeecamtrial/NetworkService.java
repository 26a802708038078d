/*
 * Background IntentService that posts device details, a GCM registration and purchase records to a
 * server whose URL, GCM project id and cipher key come from native methods. onHandleIntent picks
 * the jobs from boolean extras on the intent, and runs each only when some network reports
 * connected. The device and GCM jobs record success in SharedPreferences, so a send that succeeded
 * is not repeated. Builders produce form-encoded bodies, with the device and purchase JSON
 * AES-encrypted and Base64-encoded first, and sendToServer POSTs them.
 */
package com.fenrenix.webeecamtrial;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService extends IntentService {


    static {
        // Must load before any native method here is called; if the library is missing, class
        // initialization throws.
        System.loadLibrary("Misc");
    }

    public NetworkService() {
        super("NetworkService");
    }

    /**
     * Sends Request to the AWS server
     *
     * @param postData
     * @return true if Response code received is 200
     */
    private boolean sendToServer(byte[] postData) {
        HttpURLConnection urlConnection = null;
        try {
            // The URL is read from native code on each call; a malformed value lands in the catch
            // and the method returns false.
            URL url = new URL(nativeGetAwsServerURL());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            // Fixed-length streaming sends Content-Length up front without buffering the body;
            // writing a byte count other than postData.length makes the request fail.
            urlConnection.setFixedLengthStreamingMode(postData.length);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = urlConnection.getOutputStream();
            out.write(postData);
            out.close();
            logMessage("urlConnection.getResponseCode()" + urlConnection.getResponseCode());
            // Only exactly 200 counts as success. Other codes and every exception return false, so
            // callers leave their saved flags unset and try again on a later intent.
            if (urlConnection.getResponseCode() == 200) {
                return true;
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the return true, so the connection is always
            // released.
            if (urlConnection != null) {
                logMessage("Disconnected");
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Builds a request for sending user details to server
     *
     * @return byte array of user details
     */
    private byte[] buildDeviceDetailsRequest() {
        JSONObject json = new JSONObject();
        try {
            // The same ANDROID_ID key also heads the purchase JSON.
            json.put("User_Mobile_Device_ID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("User_Mobile_Device_Brand", Build.BRAND);
            json.put("User_Mobile_Device_Model", Build.MODEL);
            json.put("User_Mobile_Device_Info", Build.BRAND + " " + Build.MODEL);
            json.put("User_Mobile_OS_Version", Build.VERSION.SDK_INT);
            json.put("User_Location", TimeZone.getDefault().getID());
            json.put("User_Language", Locale.getDefault().getDisplayName());
        } catch (JSONException e1) {
            e1.printStackTrace();
            // A null result makes onHandleIntent skip the send and leave the posted flag false.
            return null;
        }
        Map<String,String> payload = new HashMap<>();
        // Base64.DEFAULT inserts line breaks, and Uri.encode escapes these along with +, / and =,
        // so the value survives form decoding.
        payload.put("WebeecamUserDetails",encryptPayload(json.toString()));
        Iterator<Map.Entry<String,String>> parseIterator = payload.entrySet().iterator();
        StringBuilder urlBuilder = new StringBuilder();
        // With a single entry the loop yields one pair, e.g. WebeecamUserDetails=<escaped Base64>,
        // and never appends '&'.
        while(parseIterator.hasNext()){
            Map.Entry<String,String> nameValuePair = parseIterator.next();
            urlBuilder.append(nameValuePair.getKey()).append('=').append(Uri.encode(nameValuePair.getValue()));
            if(parseIterator.hasNext()){
                urlBuilder.append('&');
            }
        }
        return urlBuilder.toString().getBytes();
    }

    /**
     * Builds a request for sending IAP Purchase details to server
     *
     * @param purchaseData
     * @return byte array of purchase details
     */
    private byte[] buildPurchaseRequest(Intent purchaseData) {
        JSONObject json = new JSONObject();
        try {
            json.put("User_Mobile_Device_ID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            // Purchase fields are read from extras on the same intent that triggered the job. An
            // absent string extra is null, and JSONObject.put with null removes the key instead of
            // storing it.
            json.put("orderId", purchaseData.getStringExtra("orderId"));
            json.put("packageName", purchaseData.getStringExtra("packageName"));
            json.put("productId", purchaseData.getStringExtra("productId"));
            // Missing time and state default to 0, so these two keys are always present.
            json.put("purchaseTime", purchaseData.getLongExtra("purchaseTime", 0));
            json.put("purchaseState", purchaseData.getIntExtra("purchaseState", 0));
            json.put("developerPayload", purchaseData.getStringExtra("developerPayload"));
            json.put("purchaseToken", purchaseData.getStringExtra("purchaseToken"));
            json.put("signature", purchaseData.getStringExtra("signature"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Map<String,String> payload = new HashMap<>();
        // Encoded the same way as the device request, under the PurchaseOrderDetails field name.
        payload.put("PurchaseOrderDetails",encryptPayload(json.toString()));
        Iterator<Map.Entry<String,String>> parseIterator = payload.entrySet().iterator();
        StringBuilder urlBuilder = new StringBuilder();
        while(parseIterator.hasNext()){
            Map.Entry<String,String> nameValuePair = parseIterator.next();
            urlBuilder.append(nameValuePair.getKey()).append('=').append(Uri.encode(nameValuePair.getValue()));
            if(parseIterator.hasNext()){
                urlBuilder.append('&');
            }
        }
        return urlBuilder.toString().getBytes();
    }

    /**
     * Builds GCM registration details to send to server
     *
     * @param gcmId
     * @return byte array of GCM registration details
     */
    private byte[] buildGcmRegistrationRequest(String gcmId) {
        // These fields go unencrypted as separate form pairs whose order follows the HashMap; each
        // value is escaped, e.g. a model "A B" becomes device_model=A%20B.
        Map<String, String> gcmDetails = new HashMap<>();
        gcmDetails.put("gcm_regId", gcmId);
        gcmDetails.put("device_model", Build.MODEL);
        gcmDetails.put("device_brand", Build.BRAND);
        gcmDetails.put("device_id", Build.ID);
        gcmDetails.put("device_version", Integer.toString(Build.VERSION.SDK_INT));
        gcmDetails.put("app_version", getAppVersion());
        String packageName = getApplicationContext().getPackageName();
        // YES only when the app runs under the package name com.fenrenix.webeecamtrial, otherwise
        // NO.
        gcmDetails.put("isFree_app", packageName.equals("com.fenrenix.webeecamtrial") ? "YES" : "NO");
        Iterator<Map.Entry<String, String>> parseIterator = gcmDetails.entrySet().iterator();
        StringBuilder urlBuilder = new StringBuilder();
        while (parseIterator.hasNext()) {
            Map.Entry<String, String> nameValuePair = parseIterator.next();
            urlBuilder.append(nameValuePair.getKey()).append('=').append(Uri.encode(nameValuePair.getValue()));
            // '&' goes only between pairs, so the seven pairs get six separators and no trailing
            // one.
            if (parseIterator.hasNext()) {
                urlBuilder.append('&');
            }
        }
        return urlBuilder.toString().getBytes();
    }

    /**
     * Returns the manifest versionName, or null when the package lookup throws.
     */
    private String getAppVersion() {
        String versionName = null;
        try {
            PackageInfo pm = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pm.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void logMessage(String message) {
        Log.d("Webeecam NetworkService", message);
    }

    /**
     * Requests a GCM registration Id
     *
     * @return GCM registration Id
     */
    private String getGcmRegistrationId() {
        String regid = null;
        GoogleCloudMessaging gcmObj = GoogleCloudMessaging.getInstance(NetworkService.this);
        if (gcmObj != null) {
            try {
                // register is a blocking network call, so it belongs on this service's worker
                // thread; an IOException leaves regid null and the caller then sends nothing.
                regid = gcmObj.register(nativeGetProjectID());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return regid;
    }
    private String encryptPayload(String payLoad){
        String encryptedData = null;
        try {
            // The key bytes and algorithm name come from native code. AES needs a 16, 24 or 32
            // byte key, otherwise init throws and the method returns null.
            SecretKeySpec key = new SecretKeySpec(nativeGetEncrpytionKey().getBytes(), nativeGetEncryptionName());

            // ECB mode takes no IV, so only the ciphertext is sent; padding rounds it up to whole
            // 16-byte blocks, e.g. 40 bytes of JSON become 48.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] cipherText = cipher.doFinal(payLoad.getBytes("UTF-8"));
            encryptedData = Base64.encodeToString(cipherText, Base64.DEFAULT);
            return encryptedData;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private boolean isInternetConnected() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            // Returns true on the first network in CONNECTED state, whatever its type; an empty or
            // null array counts as offline.
            NetworkInfo[] netInfos = conManager.getAllNetworkInfo();
            if (netInfos != null) {
                for (int i = 0; i < netInfos.length; i++) {
                    if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        logMessage("Internet connection is Enabled");
                        return true;
                    }
                }
            }
        }
        logMessage("Internet Connection is Disabled");
        return false;
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getBooleanExtra("WebeecamUserDetails", false)) {
            if (isInternetConnected()) {
                SharedPreferences prefs = getSharedPreferences("User_Data_SharedPref", Context.MODE_PRIVATE);
                // The flag is set only after a 200 reply, so a failed or offline attempt is
                // retried on the next intent.
                if (!prefs.getBoolean("Is user device info posted", false)) {
                    logMessage("Sending user details to AWS");
                    byte[] data = buildDeviceDetailsRequest();
                    if (data != null && sendToServer(data)) {
                        logMessage("data sent to server successfully");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("Is user device info posted", true);
                        editor.commit();
                    }
                }
            }
        }
        if (intent.getBooleanExtra("gcm_users", false)) {
            if (isInternetConnected()) {
                // A non-empty regId saved in the "MainActivity" preferences file marks the
                // registration as already delivered.
                SharedPreferences prefs = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                String registrationId = prefs.getString("regId", "");
                if (TextUtils.isEmpty(registrationId)) {
                    logMessage("Data not yet sent to Server. Hence Sending gcm details to AWS");
                    String regId = getGcmRegistrationId();
                    logMessage("GCM ID is :" + regId);
                    // An empty or null id sends nothing and saves nothing.
                    if (!TextUtils.isEmpty(regId)) {
                        byte[] data = buildGcmRegistrationRequest(regId);
                        if (data != null && sendToServer(data)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // The id is saved only after the server accepts it, so a rejected send
                            // leads to a new registration next time.
                            editor.putString("regId", regId);
                            editor.commit();
                        }
                    }
                }
            }
        }
        // Purchases have no saved flag and the send result is ignored, so each such intent sends
        // once and a failure is not retried here.
        if (intent.getBooleanExtra("PurchaseOrderDetails", false)) {
            if (isInternetConnected()) {
                logMessage("User purchased some products. Send Purchase details to Server");
                byte[] data = buildPurchaseRequest(intent);
                sendToServer(data);
            }
        }
    }
    /**
     * Resolved from the library loaded in the static block; they supply the GCM project id, server
     * URL, key bytes and key algorithm name.
     */
    private native String nativeGetProjectID();
    private native String nativeGetAwsServerURL();
    private native String nativeGetEncrpytionKey();
    private native String nativeGetEncryptionName();
}

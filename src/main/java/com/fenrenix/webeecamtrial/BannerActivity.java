/*
 * Shows a full-screen banner whose tap is handled by BannerToModeListener, and at startup asks
 * NetworkService to post device details and the GCM registration. When the device lacks the USB
 * host feature, a dialog appears whose only button is wired to BannerCloseListener.
 */
package com.fenrenix.webeecamtrial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.ImageView;

public class BannerActivity extends Activity {

    private ImageView bannerImage;

    private void initBannerScreen(){
        setContentView(R.layout.banner_screen_view);
        bannerImage = (ImageView) findViewById(R.id.sdkBannerImageView);
        bannerImage.setOnClickListener(new BannerToModeListener(this));
        // Both extras set to true make NetworkService run its device-details and GCM branches from
        // one intent; each branch checks its own saved preference, so once a send has succeeded,
        // later launches skip it.
        Intent intent = new Intent(this, NetworkService.class);
        intent.putExtra("WebeecamUserDetails", true);
        intent.putExtra("gcm_users",true);
        startService(intent);
        if (!isUsbHostSupported()){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("No Hardware support");
            dialogBuilder.setMessage("Your Android device doesn't have USB OTG support");
            // Non-cancelable means Back and outside taps cannot dismiss the dialog, so the close
            // button is the only way out of it.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("Close Application", new BannerCloseListener(this));
            dialogBuilder.create().show();
        }
    }

    public boolean isUsbHostSupported(){
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initBannerScreen();
    }
}

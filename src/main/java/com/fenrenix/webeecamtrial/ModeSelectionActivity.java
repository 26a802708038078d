/*
 * Full-screen screen offering two mode buttons that share one ModeSelectionClickListener;
 * startWebeecamActivity passes the extras bundle on to WebeecamActivity and closes this screen. On
 * creation it stores the display diagonal in inches and the scaled density in AppConfig, then uses
 * them to size the label text and the margins that place the buttons on either side of a center
 * view.
 */
package com.fenrenix.webeecamtrial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ModeSelectionActivity extends Activity{
    public enum ModeType{NORMAL_MODE, ADVANCED_MODE};
    /**
     * Starts empty and is copied whole into the WebeecamActivity intent by startWebeecamActivity.
     */
    Bundle extras = new Bundle();
    private ImageButton normalModeButton;
    private ImageButton advancedModeButton;
    private TextView modeTextView;
    private View centerPoint;
    public void startWebeecamActivity(){
        Log.d("ModeSelectionActivity", "startWebeecamActivity invoked");
        Intent activityIntent = new Intent(ModeSelectionActivity.this, WebeecamActivity.class);
        activityIntent.putExtras(extras);
        // CLEAR_TOP closes activities above an existing WebeecamActivity in the task instead of
        // stacking another, and finish removes this screen so Back does not return to it.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activityIntent);
        finish();
    }

    private final View.OnClickListener clickListener = new ModeSelectionClickListener(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // widthPixels/xdpi and heightPixels/ydpi are the screen sides in inches (float division,
        // since xdpi is a float), so scaleX is the diagonal: 1080/400 = 2.7 and 1920/400 = 4.8
        // give sqrt(7.29 + 23.04) ≈ 5.5.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        AppConfig.scaleX = Math.sqrt(x+y);
        AppConfig.scaleFactor = dm.scaledDensity;

        setContentView(R.layout.mode_selection_view);

        centerPoint = findViewById(R.id.imageneryCenterPoint);
        normalModeButton = (AppCompatImageButton) findViewById(R.id.normalModeBtn);
        advancedModeButton = (AppCompatImageButton) findViewById(R.id.advancedModeBtn);

        modeTextView = (TextView) findViewById(R.id.modeTextView);
        // Text size grows with the diagonal, e.g. 3.0 × 5.5 ≈ 16.5, taken as scaled pixels by
        // setTextSize.
        modeTextView.setTextSize((float) (3.0 * AppConfig.scaleX));

        RelativeLayout.LayoutParams normalModeLayout  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        normalModeLayout.addRule(RelativeLayout.LEFT_OF, centerPoint.getId());
        normalModeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        // The margin in pixels grows with both diagonal and density, e.g. 15 × 5.5 × 3.0 = 247.5,
        // cut to 247 by the int cast; the advanced button's left margin mirrors it.
        normalModeLayout.rightMargin = (int) (15*AppConfig.scaleX*AppConfig.scaleFactor);
        normalModeButton.setLayoutParams(normalModeLayout);
        RelativeLayout.LayoutParams advancedModeLayout  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        advancedModeLayout.addRule(RelativeLayout.RIGHT_OF, centerPoint.getId());
        advancedModeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        advancedModeLayout.leftMargin = (int) (15*AppConfig.scaleX*AppConfig.scaleFactor);
        advancedModeButton.setLayoutParams(advancedModeLayout);

        normalModeButton.setOnClickListener(clickListener);
        advancedModeButton.setOnClickListener(clickListener);

    }
}

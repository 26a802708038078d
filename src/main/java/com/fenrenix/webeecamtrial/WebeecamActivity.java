/*
 * Runs the landscape, full-screen camera screen. It binds the layout views, adds six settings
 * fragments and creates the camera controller in initCameraSdk, then handles the fragments'
 * callbacks to change preview format and size, take stills, record video, draw annotations and
 * move the picture-in-picture overlay. When the camera reports its modes, parseResolutionList
 * fills per-format bit masks and fallback sizes, populateFormatLists and setFormatFlags turn the
 * shared static resolutionList into FormatFlags for the menus, and applyDefaultResolution picks a
 * starting size. Trial state is kept in SharedPreferences: usage counts for PIP and annotation
 * capped at five, first-time and first-of-the-day analytics flags, and a countdown when not
 * licensed. Much of the state is shared through static AppConfig fields such as recording,
 * capturing, previewMode and captureMode, and onDestroy resets these.
 */
package com.fenrenix.webeecamtrial;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvorio.Views.CameraPreview;
import com.fenvorio.WebeecamSDK.CameraInfo;
import com.fenvorio.WebeecamSDK.WCS;
import com.fenrenix.webeecamtrial.InAppPurchase.InAppPurchase;
import com.fenrenix.webeecamtrial.InAppPurchase.InAppPurchaseWrapper;
import com.fenrenix.webeecamtrial.annotation.AnnotationView;
import com.fenrenix.webeecamtrial.callback.CaptureListener;
import com.fenrenix.webeecamtrial.callback.FeatureListener;
import com.fenrenix.webeecamtrial.callback.SizeListener;
import com.fenrenix.webeecamtrial.callback.StatusListener;
import com.fenrenix.webeecamtrial.callback.ToggleListener;
import com.fenrenix.webeecamtrial.callback.ValueListener;
import com.fenrenix.webeecamtrial.client.CameraClient;
import com.fenrenix.webeecamtrial.client.CameraClientListener;
import com.fenrenix.webeecamtrial.client.CameraController;
import com.fenrenix.webeecamtrial.googleanalytics.AnalyticsApplication;
import com.fenrenix.webeecamtrial.service.CameraPreviewController;
import com.fenrenix.webeecamtrial.settings.AnnotationFragment;
import com.fenrenix.webeecamtrial.settings.CameraSettingsFragment;
import com.fenrenix.webeecamtrial.settings.LeftSideFragment;
import com.fenrenix.webeecamtrial.settings.PipFragment;
import com.fenrenix.webeecamtrial.settings.ResolutionFragment;
import com.fenrenix.webeecamtrial.settings.RightSideFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements the six fragment callback interfaces so each settings fragment can call straight into
 * this activity. It also acts as the MediaScannerConnection client, so the gallery flow in
 * onGalleryOpen can scan the newest file and then open it.
 */
public class WebeecamActivity extends AppCompatActivity implements ToggleListener, SizeListener, ValueListener, CaptureListener, FeatureListener, StatusListener, MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Still-capture size. takeSnapshot switches the camera to it only when it differs from the
     * preview size. Capture codes 31 to 45 in onResolutionSelected set it, and setPreviewFormat
     * resets it to the preview size.
     */
    int captureWidth, captureHeight;
    /**
     * Checked in onResume: while this dialog is showing, onResume returns before it re-initialises
     * the camera.
     */
    AlertDialog dialog;
    /**
     * onCreate asks InAppPurchaseWrapper about FEATURE_PIP, FEATURE_ANNOTATION and
     * FEATURE_LICENSED_MODE. isTrialLimitReached handles only the first two and returns false for
     * every other constant.
     */
    public static enum TrialFeature {FEATURE_PIP, FEATURE_ANNOTATION, FEATURE_LICENSED_MODE, FEATURE_PIP_AND_ANNOTATION, FEATURE_PIP_AND_LICENSED_MODE, FEATURE_ANNOTATION_AND_LICENSED_MODE, FEATURE_ALL_PRODUCTS};
    /**
     * When false after the license check in onCreate, the trial countdown is started.
     */
    boolean licensedMode;

    /**
     * Every format, size and frame-rate combination the camera reports. It is static, so other
     * classes share the same list. Every frame-rate and flag lookup in this activity scans it
     * linearly from the start.
     */
    public static ArrayList<CameraInfo> resolutionList = new ArrayList<CameraInfo>();
    WCS.DeviceSpeed usbSpeed;

    /**
     * Full path of the newest gallery file. onGalleryOpen sets it, and onMediaScannerConnected
     * reads it once the scanner connection is up. The mediaScanner field is non-null only between
     * that connect and the disconnect in onScanCompleted.
     */
    private String scanPath;

    /* Timer to display FPS */
    private Timer fpsTimer;
    /**
     * Both timer fields are null while no FPS timer runs. startFpsTimer relies on that to avoid
     * scheduling a second timer, and cancelFpsTimer restores it.
     */
    private TimerTask fpsTimerTask;
    /**
     * Shows the trial countdown. Its layout params place it above the FPS label.
     */
    TextView appTimerTextView;
    /* Views */
    TextView fpsTextView, videoTimerTextView;
    CameraPreview cameraPreview;
    private RelativeLayout advanceSettingMenu, settingMenu;
    /**
     * The resolution, camera-settings and PIP panels are toggled so that at most one of them is
     * visible. transparentLayout is tinted to dim the preview while a panel is open.
     */
    RelativeLayout resolutionSettingMenu, uvcSettingMenu, annotationControlMenu, pipControlMenu, transparentLayout,
            blinkDotLayout;
    /**
     * Holds the animated USB GIF. setUiEnabled shows it while no camera is connected and swaps it
     * with the controls once one is.
     */
    private RelativeLayout connectUsbLayout;

    private GifImageView connectUsbView;
    /**
     * Drawing overlay. Its getAnnotationStatus() decides whether annotation counts as on for trial
     * counting, snapshots, recording and menu handling.
     */
    AnnotationView annotationView;
    private Button videoRecordingDot;

    /* SDK Handler */
    CameraController cameraController;
    /**
     * Static so the static sendAnalyticsEvent can reach it. It stays null until onCreate fetches
     * it, and events sent before then are silently dropped.
     */
    private static Tracker analyticsTracker = null;

    /**
     * Which action to resume after a storage-permission grant: 10 is a snapshot, 11 is video
     * recording and 12 is opening the gallery.
     */
    private int pendingPermissionAction;


    /**
     * Opens the store. It is hidden while a panel is open or a recording runs, and disabled
     * between openStore and the next onResume.
     */
    public AppCompatImageButton cartButton;

    /* Formate/Resolution list flags */
    FormatFlags mjpgFlags, yuvFlags;

    /* Modes for Formats*/
    public String yuvFormat;
    /**
     * Bit masks of the standard preview sizes the camera offers per format: 1 is 640x480, 2 is
     * 1280x720 and 4 is 1920x1080, so a camera with VGA and FHD gives 5. The FormatFlags objects
     * mjpgFlags and yuvFlags hold the matching per-format menu flags and are created lazily in
     * populateFormatLists.
     */
    byte mjpgResolutionMask;
    byte yuvResolutionMask;

    /* MediaScanner client */
    private MediaScannerConnection mediaScanner;

    RelativeLayout.LayoutParams appTimerParams;
    /**
     * Created on the first About click and then reused. onStop hides it and sets aboutWasShowing,
     * and onResume shows it again.
     */
    AboutDialog aboutDialog;

    /**
     * Passed to the About dialog each time it opens.
     */
    String sdkVersion;

    /**
     * Adapter the CameraClient reports to. It is built in the constructor because the field is
     * final and must exist before initCameraSdk uses it.
     */
    private final CameraClientListener cameraListener;

    /**
     * Set true when the camera's resolution list is parsed. It gates touch-to-show-menu, back-key
     * panel closing and whether permission grants resume a pending action.
     */
    public Boolean cameraConnected = false;

    //Minimum resolutions(for fallback)
    private int mjpgMinWidth = 4208;
    /**
     * 4208x3120 is the largest size markResolution knows and serves as the starting value.
     * parseResolutionList replaces a pair only with a strictly narrower size of that format, so
     * the pair ends as the narrowest size seen.
     */
    private int mjpgMinHeight = 3120;
    private int yuvMinWidth = 4208;
    private int yuvMinHeight = 3120;

    /* Settings */
    String previewFormat = null, snapshotFormat = null;
    /**
     * Current preview size, 0 until applyDefaultResolution or a menu choice sets it. The
     * already-active checks in onResolutionSelected compare only the width.
     */
    int previewWidth = 0, previewHeight = 0;
    /**
     * Null until startTrialCountdown runs, and that null check prevents a second countdown.
     */
    public CountDownTimer trialCountdown = null;
    /**
     * Built by startRecordingTimer in onCreate. onToggleChanged and onPause cancel it when
     * recording ends.
     */
    CountDownTimer recordingTimer = null;

    /**
     * The six fragment references start null because addSettingFragments commits its transactions
     * asynchronously. Methods fetch each reference through findFragment before first use.
     */
    LeftSideFragment advanceSettingFragment = null;
    RightSideFragment settingFragment = null;
    private ResolutionFragment resolutionFragment = null;
    CameraSettingsFragment uvcFragment = null;
    AnnotationFragment annotationFragment = null;
    PipFragment pipFragment = null;

    /**
     * Frame rate last sent to the camera. onFrameRateSelected skips the camera call when the
     * chosen value equals it.
     */
    int frameRate;

    /* App Flags */

    private static final int REQUEST_STORAGE = 0;
    /**
     * Request codes that come back through onRequestPermissionsResult to select the handling
     * branch.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_AUDIO = 2;

    /**
     * Keys for findFragment. Each key is tied to the container id its fragment was added to.
     */
    static final int ADVANCED_FRAGMENT = 1;
    static final int RIGHTSIDE_FRAGMENT = 2;
    private static final int RESOLUTION_FRAGMENT = 3;
    static final int CAMERA_SETTINGS_FRAGMENT = 4;
    static final int ANNOTATION_FRAGMENT = 5;
    static final int PIP_FRAGMENT = 6;

    /**
     * Cached in onCreate and set true on a grant. Snapshot, recording and gallery actions check it
     * before touching storage.
     */
    private boolean storagePermissionGranted = false;

    /**
     * A licensed feature skips usage counting and trial limits. annotationLicensed also hides the
     * SDK logo in initCameraSdk.
     */
    boolean annotationLicensed, pipLicensed;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds the two trial usage counts, so they persist across launches.
     */
    private SharedPreferences featurePrefs;
    /**
     * Usage counts that stop at 5. At 5 the unlicensed feature is refused by isTrialLimitReached
     * and by onAnnotationToggle.
     */
    private int pipUsageCount, annotationUsageCount;

    /**
     * Makes annotation count once per recording, however often it is toggled during that
     * recording. Stopping the recording or pausing the activity clears it.
     */
    private boolean annotationCounted = false;
    /**
     * Set by the first back press. A back press while it is true releases the camera and finishes
     * the activity.
     */
    boolean exitPending = false;
    /**
     * Fades from fully transparent to opaque. showRecordingDot makes it repeat in reverse so the
     * recording dot blinks.
     */
    private Animation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);

    /**
     * Remembers that onStop hid the About dialog, so onResume can show it again.
     */
    Boolean aboutWasShowing = false;
    /**
     * Chooses what a camera-permission grant does: true checks the Android cameras and sets
     * pendingCamera, false restarts the preview.
     */
    boolean startPreviewOnGrant = true;
    private ModeSelectionActivity.ModeType selectedMode;

    /**
     * Trial session length. 600 s becomes 600 × 1000 = 600000 ms in startTrialCountdown, ticking
     * each second.
     */
    private int trialDurationSeconds = 600;

    /**
     * Commands reach the controller as ordinals: ENABLE is 0, DISABLE 1, BOTTOM_LEFT 2,
     * BOTTOM_RIGHT 3, TOP_RIGHT 4, TOP_LEFT 5 and USB_SWITCH 6. Reordering the constants changes
     * what is sent.
     */
    public enum PipCommand {ENABLE, DISABLE, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_RIGHT, TOP_LEFT, USB_SWITCH}

    ;

    /**
     * Last chosen overlay corner. onFeatureToggled re-sends it before ENABLE, so a re-enabled
     * overlay keeps its place.
     */
    PipCommand pipPosition = PipCommand.BOTTOM_RIGHT;

    /**
     * Builds the callback adapter here because cameraListener is final. The adapter gets a
     * reference to this activity.
     */
    public WebeecamActivity() {
        cameraListener = new WebeecamCallbackAdapter(this);
    }

    static {
        /* Using Vector Drawables */
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * True until the user records or takes a snapshot. If it is still true in onResume or
     * onDestroy, an "Only Preview" analytics event is sent.
     */
    public boolean previewOnly = true;
    /**
     * Set when a permission grant arrives for a waiting action. takeSnapshot clears
     * pendingSnapshot and onToggleChanged clears pendingVideo when they run.
     */
    Boolean pendingSnapshot = false, pendingVideo = false, pendingCamera = false;

    /**
     * Order matters. Views are bound before their layout params are set, and the tracker is
     * fetched before the mode event is sent. License flags are read before initCameraSdk reads
     * annotationLicensed, and the last line hides the controls until a camera connects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        // The pre-draw listener is attached to the window's decor view, so it runs before each
        // draw of the whole screen.
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new LabelVisibilityListener(getWindow().getDecorView()));
        logDebug("OnCreate");

        /* Initialize Views */
        cameraPreview = (CameraPreview) findViewById(R.id.cameraSurfaceView);
        annotationView = (AnnotationView) findViewById(R.id.annotationView);
        advanceSettingMenu = (RelativeLayout) findViewById(R.id.advanceSettingMenuContainer);
        settingMenu = (RelativeLayout) findViewById(R.id.settingMenuContainer);
        resolutionSettingMenu = (RelativeLayout) findViewById(R.id.resolutionSettingRelativeLayout);
        uvcSettingMenu = (RelativeLayout) findViewById(R.id.uvcSettingMenuRelativeLayout);
        annotationControlMenu = (RelativeLayout) findViewById(R.id.annotationControlMenuRelativeLayout);
        pipControlMenu = (RelativeLayout) findViewById(R.id.pipControlMenuRelativeLayout);
        transparentLayout = (RelativeLayout) findViewById(R.id.transparentLayout);
        blinkDotLayout = (RelativeLayout) findViewById(R.id.blinkDotLayout);
        connectUsbView = (GifImageView) findViewById(R.id.connectusbView);
        connectUsbLayout = (RelativeLayout) findViewById(R.id.connectUsbLayout);
        videoRecordingDot = (Button) findViewById(R.id.videoRecordingDot);

        /* Init GIF Views */
        try {
            // A missing GIF resource only produces a toast. The screen still loads, without the
            // connect animation.
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.usbconnectiongif);
            connectUsbView.setBackground(gifDrawable);
        } catch (IOException e) {
            showToast("Resource is missing");
            e.printStackTrace();
        }

        fpsTextView = (TextView) findViewById(R.id.fpsValueTextView);
        // Text sizes scale with AppConfig.scaleX. For example, a scaleX of 10 gives (int) 26 for
        // the FPS label.
        fpsTextView.setTextSize((int) (2.6 * AppConfig.scaleX));

        videoTimerTextView = (TextView) findViewById(R.id.videoTimerTextView);
        videoTimerTextView.setTextSize((float) (4.0 * AppConfig.scaleX));

        RelativeLayout.LayoutParams connectUsbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        connectUsbParams.addRule(RelativeLayout.ABOVE, fpsTextView.getId());
        connectUsbParams.bottomMargin = (int) (8 * AppConfig.scaleX);
        connectUsbLayout.setLayoutParams(connectUsbParams);

        // The left menu is 15 units wide and the right menu 20, each unit being scaleX ×
        // scaleFactor pixels.
        RelativeLayout.LayoutParams advanceSettingMenuParams = new RelativeLayout.LayoutParams((int) (AppConfig.scaleX * AppConfig.scaleFactor * 15), RelativeLayout.LayoutParams.WRAP_CONTENT);
        advanceSettingMenuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        advanceSettingMenu.setLayoutParams(advanceSettingMenuParams);

        RelativeLayout.LayoutParams settingMenuParams = new RelativeLayout.LayoutParams((int) (AppConfig.scaleX * AppConfig.scaleFactor * 20), RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingMenuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingMenu.setLayoutParams(settingMenuParams);

        RelativeLayout.LayoutParams resolutionSettingMenuParams = new RelativeLayout.LayoutParams(

                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by the resolution, camera-settings and PIP panels. All three
        // fill the same area between the side menus, which is why they are shown one at a time.
        resolutionSettingMenuParams.addRule(RelativeLayout.LEFT_OF, settingMenu.getId());
        resolutionSettingMenuParams.addRule(RelativeLayout.RIGHT_OF, advanceSettingMenu.getId());
        resolutionSettingMenuParams.bottomMargin = (int) (15 * AppConfig.scaleX);
        resolutionSettingMenuParams.topMargin = (int) (10 * AppConfig.scaleX);
        resolutionSettingMenu.setLayoutParams(resolutionSettingMenuParams);
        uvcSettingMenu.setLayoutParams(resolutionSettingMenuParams);
        pipControlMenu.setLayoutParams(resolutionSettingMenuParams);

        RelativeLayout.LayoutParams fpsTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fpsTextViewParams.bottomMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 2);
        fpsTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fpsTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fpsTextView.setLayoutParams(fpsTextViewParams);

        RelativeLayout.LayoutParams videoTimerTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoTimerTextViewParams.topMargin = (int) (2 * AppConfig.scaleX);
        videoTimerTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoTimerTextView.setLayoutParams(videoTimerTextViewParams);

        // The blink dot is a square of 2 units per side, sits 2.5 units from the top and lies left
        // of the video timer.
        RelativeLayout.LayoutParams blinkDotLayoutParams = new RelativeLayout.LayoutParams((int) (AppConfig.scaleX * AppConfig.scaleFactor * 2), (int) (AppConfig.scaleX * AppConfig.scaleFactor * 2));
        blinkDotLayoutParams.topMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 2.5);
        blinkDotLayoutParams.rightMargin = 20;
        blinkDotLayoutParams.addRule(RelativeLayout.LEFT_OF, videoTimerTextView.getId());
        blinkDotLayout.setLayoutParams(blinkDotLayoutParams);

        // Cached once here. Later checks use this field instead of asking the system again.
        storagePermissionGranted = hasStoragePermission();


        /* Obtain the shared Tracker instance. */
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Fetched before the mode switch below, because sendAnalyticsEvent drops events while the
        // tracker is null.
        analyticsTracker = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);

        /* Choosing app on desired mode */
        selectedMode = (ModeSelectionActivity.ModeType) getIntent().getExtras().getSerializable("SelectedMode");
        switch (selectedMode) {
            case NORMAL_MODE:
                logDebug("Normal Mode Selected");
                // Stores the mode code in the shared AppConfig.appMode, where other classes read
                // it.
                AppConfig.appMode = 80;
                sendAnalyticsEvent("Mode Selection", "Normal mode", null);
                break;
            case ADVANCED_MODE:
                logDebug("Advanced Mode Selected");
                AppConfig.appMode = 81;
                sendAnalyticsEvent("Mode Selection", "Advanced mode", null);
                break;
            default:
                break;
        }

        // Run before any first-time event can fire. After an app update, checkFreshInstall clears
        // the first-time flags, and resetDailyParameters re-arms the daily flags when the day
        // changed.
        checkFreshInstall();
        resetDailyParameters();

        // Purchase results reach LicenseCallback, which is built around this activity.
        InAppPurchaseWrapper.getInstance(this).setPurchaseListener(new LicenseCallback(this));
        cartButton = (AppCompatImageButton) findViewById(R.id.cartBtn);


        appTimerTextView = (TextView) findViewById(R.id.appTimerTextView);
        appTimerTextView.setTextSize((float) (3.5 * AppConfig.scaleX));
        appTimerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        appTimerParams.bottomMargin = (int) (2 * AppConfig.scaleX);
        appTimerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        appTimerParams.addRule(RelativeLayout.ABOVE, fpsTextView.getId());
        appTimerTextView.setLayoutParams(appTimerParams);

        cartButton.setOnClickListener(new CartClickListener(this));

        // Usage counts default to 0 when nothing is stored yet.
        featurePrefs = getSharedPreferences("InApp_FeatureUsage_SharedPref", 0);
        pipUsageCount = featurePrefs.getInt("InApp_PIPCapture_count", 0);
        annotationUsageCount = featurePrefs.getInt("InApp_AnnotationCapture_count", 0);

        // The three license flags are read once here. They decide trial counting, the countdown
        // and the SDK logo.
        pipLicensed = InAppPurchaseWrapper.getInstance(this).isFeatureEnabled(TrialFeature.FEATURE_PIP);
        annotationLicensed = InAppPurchaseWrapper.getInstance(this).isFeatureEnabled(TrialFeature.FEATURE_ANNOTATION);
        licensedMode = InAppPurchaseWrapper.getInstance(this).isFeatureEnabled(TrialFeature.FEATURE_LICENSED_MODE);

        if (!licensedMode)
            startTrialCountdown();

        // Only builds the recording timer; this call does not start it.
        startRecordingTimer();

        initCameraSdk();

        addSettingFragments();

        // Controls stay hidden, with the USB prompt shown, until a camera connection enables them.
        setUiEnabled(false);

    }

    /**
     * Second step of the gallery flow. Once connected, the path stored by onGalleryOpen is
     * scanned, and the result arrives in onScanCompleted.
     */
    @Override
    public void onMediaScannerConnected() {
        logDebug("onMediaScannerConnected");
        mediaScanner.scanFile(scanPath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The finally block disconnects even if startActivity throws, so each connection lasts for
        // one scan. A null uri means nothing is opened.
        try {
            logDebug("OnCompleted  path = " + path);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        } finally {
            logDebug("OnCompleted Disconnecting");
            mediaScanner.disconnect();
            mediaScanner = null;
        }
    }

    /* Toggles the resolution settings menu */
    @Override
    public void onResolutionMenuToggle() {
        // Panels cannot be toggled while a recording or a still capture is in progress.
        if (AppConfig.recording) {
            showToast(getString(R.string.OnRecording));
            return;
        } else if (AppConfig.capturing) {
            showToast(getString(R.string.OnCapturing));
            return;
        }
        /* Settings Menu. */

        if (resolutionFragment == null) {
            // Fragments are looked up lazily because their transactions commit asynchronously
            // after onCreate.
            findFragment(RESOLUTION_FRAGMENT);
        }
        if (advanceSettingFragment == null) {
            findFragment(ADVANCED_FRAGMENT);
        }
        if (settingFragment == null) {
            findFragment(RIGHTSIDE_FRAGMENT);
        }

        // Opening hides the other panels, the annotation layer, FPS label, cart and timer, and
        // dims the screen with #80000000, which is black at alpha 0x80 (about 50 %).
        if (resolutionSettingMenu.getVisibility() == View.INVISIBLE) {

            resolutionSettingMenu.setVisibility(View.VISIBLE);
            annotationView.setVisibility(View.INVISIBLE);
            fpsTextView.setVisibility(View.INVISIBLE);
            uvcSettingMenu.setVisibility(View.INVISIBLE);
            pipControlMenu.setVisibility(View.INVISIBLE);
            annotationControlMenu.setVisibility(View.INVISIBLE);
            cartButton.setVisibility(View.INVISIBLE);
            appTimerTextView.setVisibility(View.INVISIBLE);
            transparentLayout.setBackgroundColor(Color.parseColor("#80000000"));
            // Tells the right-side fragment that a panel is open; the closing branch reports false
            // and lets the left fragment reset its menu state.
            settingFragment.setMenuOpen(true);
            sendAnalyticsEvent("Features", "Resolution Settings", null);

        } else {
            // Closing restores the normal overlay and clears the dim tint by setting color 0
            // (fully transparent).
            annotationView.setVisibility(View.VISIBLE);
            fpsTextView.setVisibility(View.VISIBLE);
            annotationControlMenu.setVisibility(View.VISIBLE);
            cartButton.setVisibility(View.VISIBLE);
            appTimerTextView.setVisibility(View.VISIBLE);
            resolutionSettingMenu.setVisibility(View.INVISIBLE);
            transparentLayout.setBackgroundColor(0);
            settingFragment.setMenuOpen(false);
            advanceSettingFragment.onMenuClosed();
        }
    }

    /*
     * Handler when user selects a particular resolution from menu and presses
     * OK/ENTER key.
     */
    @Override
    public void onResolutionSelected(int value) {

        // Looked up here because the preview branches below call updateResolutionFlags on it.
        if (resolutionFragment == null) {
            findFragment(RESOLUTION_FRAGMENT);
        }

        String eventAction = null, eventData = "";
        // Code ranges: 50 and 51 pick MJPG or the other format, 20, 21 and 22 set preview 640x480,
        // 1280x720 and 1920x1080, and 31 to 45 set only the still-capture size. Any other code
        // changes nothing here but still falls through to the capture-resolution toast and report
        // below.
        switch (value) {

            case 50: {

                setPreviewFormat("MJPG");
                break;
            }

            case 51: {

                setPreviewFormat(yuvFormat);
                break;
            }

            case 20: {
                // Only the width is compared. On a match the camera call is skipped, yet the toast
                // and analytics after the switch still run.
                if (previewWidth == 640) {
                    showToast("Already in VGA");
                    break;
                }
                previewWidth = 640;
                previewHeight = 480;
                // Uses the lowest frame rate listed for this format and size, or 300 when nothing
                // matches.
                frameRate = findMinFrameRate(previewFormat, previewWidth, previewHeight);
                cameraController.setResolution(previewFormat, previewWidth, previewHeight,
                        frameRate);
                // In previewMode 64 the on-screen preview follows the USB size. In 65 it is
                // resized later from AppConfig.previewWidth and previewHeight.
                if (AppConfig.previewMode == 64)
                    cameraPreview.setPreviewSize(previewWidth, previewHeight);
                // An enabled annotation is switched off, because onAnnotationToggle on an active
                // view clears and disables it. The drawing's aspect ratio was set from the old
                // preview size.
                if (annotationView.getAnnotationStatus()) {
                    onAnnotationToggle();
                }
                break;
            }

            case 21: {
                if (previewWidth == 1280) {
                    showToast("Already in HD");
                    break;
                }
                previewWidth = 1280;
                previewHeight = 720;
                frameRate = findMinFrameRate(previewFormat, previewWidth, previewHeight);
                cameraController.setResolution(previewFormat, previewWidth, previewHeight,
                        frameRate);
                if (AppConfig.previewMode == 64)
                    cameraPreview.setPreviewSize(previewWidth, previewHeight);
                if (annotationView.getAnnotationStatus()) {
                    onAnnotationToggle();
                }
                break;
            }

            case 22: {
                if (previewWidth == 1920) {
                    showToast("Already in FHD");
                    break;
                }
                previewWidth = 1920;
                previewHeight = 1080;
                frameRate = findMinFrameRate(previewFormat, previewWidth, previewHeight);
                cameraController.setResolution(previewFormat, previewWidth, previewHeight,
                        frameRate);
                if (AppConfig.previewMode == 64)
                    cameraPreview.setPreviewSize(previewWidth, previewHeight);
                if (annotationView.getAnnotationStatus()) {
                    onAnnotationToggle();
                }
                break;
            }

            case 31: {
                // Capture codes only store the size. The camera switches to it inside
                // takeSnapshot, at capture time.
                captureWidth = 320;
                captureHeight = 240;
                break;
            }

            case 32: {
                captureWidth = 640;
                captureHeight = 480;
                break;
            }

            case 33: {
                captureWidth = 960;
                captureHeight = 540;
                break;
            }

            case 34: {
                captureWidth = 1280;
                captureHeight = 720;
                break;
            }

            case 35: {
                captureWidth = 1920;
                captureHeight = 1080;
                break;
            }
            case 38: {
                captureWidth = 2048;
                captureHeight = 1536;
                break;
            }
            case 39: {
                captureWidth = 2304;
                captureHeight = 1536;
                break;
            }
            case 40: {
                captureWidth = 2688;
                captureHeight = 1520;
                break;
            }
            case 41: {
                captureWidth = 2592;
                captureHeight = 1944;
                break;
            }

            case 42: {
                captureWidth = 3264;
                captureHeight = 2448;
                break;
            }

            case 43: {
                captureWidth = 4096;
                captureHeight = 2160;
                break;
            }

            case 44: {
                captureWidth = 3840;
                captureHeight = 2160;
                break;
            }

            case 45: {
                captureWidth = 4208;
                captureHeight = 3120;
                break;
            }

        }

        // Builds the analytics action and label: format codes report the format, preview codes
        // report WIDTHXHEIGHT, and every other code reports the capture size.
        switch (value) {
            case 50:
                eventAction = "Preview Format";
                eventData = previewFormat;
                break;
            case 51:
                eventAction = "Preview Format";
                eventData = previewFormat;
                break;
            case 21:
                eventAction = "Preview Resolution";
                eventData = previewWidth + "X" + previewHeight;
                break;
            case 20:
                eventAction = "Preview Resolution";
                eventData = previewWidth + "X" + previewHeight;
                break;
            case 22:
                eventAction = "Preview Resolution";
                eventData = previewWidth + "X" + previewHeight;
                break;
            default:
                eventAction = "Capture Resolution";
                eventData = captureWidth + "X" + captureHeight;
                break;
        }

        // Each branch appends the mode: captureMode 70 reads as still mode, anything else as video
        // mode. For example, code 21 in still mode sends the action "Changed Preview Resolution in
        // Still mode" with the label "1280X720".
        if (value == 50 || value == 51) {
            if (AppConfig.captureMode == 70)
                eventAction = "Changed " + eventAction + " in Still mode";
            else
                eventAction = "Changed " + eventAction + " in Video mode";
        } else if (value == 20 || value == 21 || value == 22) {
            showToast("Preview Resolution Set to " + previewWidth
                    + "X" + previewHeight);
            // The resolution menu is refreshed with the flags of the current format.
            if (previewFormat.equals("MJPG"))
                resolutionFragment.updateResolutionFlags(mjpgFlags);
            else
                resolutionFragment.updateResolutionFlags(yuvFlags);

            // In previewMode 65 the preview keeps the AppConfig size, not the USB size just set.
            if (AppConfig.previewMode == 65)
                cameraPreview.setPreviewSize(AppConfig.previewWidth, AppConfig.previewHeight);

            if (AppConfig.captureMode == 70)
                eventAction = "Changed " + eventAction + " in Still mode";
            else
                eventAction = "Changed " + eventAction + " in Video mode";
        } else {
            showToast("Still Capture Resolution Set to " + captureWidth
                    + "X" + captureHeight);
            if (AppConfig.captureMode == 70)
                eventAction = "Changed " + eventAction + " in Still mode";
            else
                eventAction = "Changed " + eventAction + " in Video mode";
        }

        sendAnalyticsEvent("Resolution", eventAction, eventData);

    }

    /* Applies the selected frame rate */
    @Override
    public void onFrameRateSelected(int value) {

        // Equal values send nothing, so re-selecting the current rate does not reconfigure the
        // camera.
        if (frameRate != value) {
            frameRate = value;
            cameraController.setResolution(previewFormat, previewWidth,
                    previewHeight, value);
        }

    }

    /**
     * Starts recording when isChecked is true and stops it otherwise.
     */
    @Override
    public void onToggleChanged(boolean isChecked) {
        if (annotationFragment == null) {
            findFragment(ANNOTATION_FRAGMENT);
        }

        // Any recording attempt means the session is no longer preview-only.
        if (previewOnly) {
            previewOnly = false;
        }
        // Starting needs storage permission, and the action resumes through code 11. Starting and
        // stopping both pass through the audio check: if audio is missing it is requested and the
        // toggle does nothing now, and a later grant sets pendingVideo.
        if (!storagePermissionGranted && isChecked) {
            pendingPermissionAction = 11;
            requestStoragePermission();
            return;
        } else if (!requestAudioPermission())
            return;

        if (isChecked) {
            // Limits are checked before counting, so the fifth counted use is allowed and the next
            // one opens the expiry dialog.
            if (AppConfig.cameraOpened && !pipLicensed) {
                if (isTrialLimitReached(TrialFeature.FEATURE_PIP)) {
                    showTrialExpiredDialog(R.string.feature_trial_expired_dialog_title_pip);
                    return;
                }
            }
            if (annotationView.getAnnotationStatus() && !annotationLicensed) {
                if (isTrialLimitReached(TrialFeature.FEATURE_ANNOTATION)) {
                    showTrialExpiredDialog(R.string.feature_trial_expired_dialog_title_annotation);
                    return;
                }
            }

            // incrementPipCount counts only unlicensed use while AppConfig.cameraOpened.
            // Annotation is counted once per recording through annotationCounted.
            incrementPipCount();
            if (annotationView.getAnnotationStatus() && !annotationLicensed) {
                if (!annotationCounted) {
                    incrementAnnotationCount();
                    annotationCounted = true;
                }
            }
            sendAnalyticsEvent("Videos", "Video Resolution", previewWidth + " X " + previewHeight);

            if (AppConfig.cameraOpened)
                sendAnalyticsEvent("PIP", "PIP Video Record", null);

            if (annotationView.getAnnotationStatus()) {
                // The current drawing is handed to the controller before recording starts.
                cameraController.setAnnotationBitmap(annotationView.getAnnotationBitmap());
                sendAnalyticsEvent("PIP", "Annotation Video Record", null);
            }

            // First-time flags default to true, are set false on first use and are committed at
            // once, so each first-time event is sent only once.
            SharedPreferences firstTimeCameraConnect = getSharedPreferences("App_Life_Shared_Pref_File", MODE_PRIVATE);

            if (firstTimeCameraConnect.getBoolean("first_time_video", true)) {
                logDebug("First time Video");

                SharedPreferences.Editor editor = firstTimeCameraConnect.edit();
                editor.putBoolean("first_time_video", false);
                editor.commit();

                sendAnalyticsEvent("First Time App Usage", "Video", null);
            }

            // resetDailyParameters sets this back to true when the stored date is earlier than
            // today.
            if (firstTimeCameraConnect.getBoolean("first_video_of_the_day", true)) {
                logDebug("First Video Of The Day");

                SharedPreferences.Editor editor = firstTimeCameraConnect.edit();
                editor.putBoolean("first_video_of_the_day", false);
                editor.commit();


                sendAnalyticsEvent("Unique App Usage", "Video", null);
            }

            cameraController.startRecording();

            // Still capture is disabled for the length of the recording and re-enabled on stop.
            settingFragment.captureButton.setEnabled(false);
            if (pendingVideo)
                pendingVideo = false;

        } else {
            // Stopping restores defaults: the mic goes back on, the recording and mute flags are
            // cleared, annotation counting is re-armed, the timer is cancelled and the blink dot
            // and timer text are cleared.
            cameraController.stopRecording();
            annotationCounted = false;
            cameraController.setMicEnabled(true);
            AppConfig.recording = false;
            AppConfig.micMuted = false;

            recordingTimer.cancel();

            hideRecordingDot();
            settingFragment.setRecording(false);
            settingFragment.captureButton.setEnabled(true);


            blinkDotLayout.setVisibility(View.INVISIBLE);
            cartButton.setVisibility(View.VISIBLE);

            videoTimerTextView.setText("");
        }
    }

    /**
     * Called repeatedly while a control is being changed, and each value is queued on the
     * controller. onControlChangeDone then drops the queue and sends only the final value, so the
     * camera ends on the released value without working through a backlog.
     */
    @Override
    public void onControlChange(int control, int value) {

        /* Send the changed control value to the command queue */
        cameraController.setControlValue(control, value);

    }

    @Override
    public void onControlChangeDone(int control, int value) {
        /* Clear the queued values and send the final control value */
        cameraController.clearPendingControlValues();
        cameraController.setControlValue(control, value);

    }

    /**
     * Asks the controller to put every camera control back to its default.
     */
    @Override
    public void onControlsReset() {

        /* Reset the camera controls */
        cameraController.resetControls();

    }

    /* Handles the PIP position and camera switch settings */
    @Override
    public void onFeatureValue(int value) {

        // Codes 74, 73, 76 and 75 move the overlay to bottom-right, bottom-left, top-left and
        // top-right and remember the corner in pipPosition. 77 restarts the overlay, and 78 sizes
        // the preview for the current mode and sends USB_SWITCH. Unknown codes do nothing.
        String eventAction = "Location";
        String eventData;

        switch (value) {
            case 74:
                cameraController.sendPipCommand(PipCommand.BOTTOM_RIGHT.ordinal());
                pipPosition = PipCommand.BOTTOM_RIGHT;
                showToast("PIP Position Changed");
                eventData = "Bottom right";
                sendAnalyticsEvent("PIP", eventAction, eventData);
                break;
            case 73:
                cameraController.sendPipCommand(PipCommand.BOTTOM_LEFT.ordinal());
                pipPosition = PipCommand.BOTTOM_LEFT;
                showToast("PIP Position Changed");
                eventData = "Bottom left";
                sendAnalyticsEvent("PIP", eventAction, eventData);
                break;
            case 76:
                cameraController.sendPipCommand(PipCommand.TOP_LEFT.ordinal());
                pipPosition = PipCommand.TOP_LEFT;
                showToast("PIP Position Changed");
                eventData = "Top left";
                sendAnalyticsEvent("PIP", eventAction, eventData);
                break;
            case 75:
                cameraController.sendPipCommand(PipCommand.TOP_RIGHT.ordinal());
                pipPosition = PipCommand.TOP_RIGHT;
                showToast("PIP Position Changed");
                eventData = "Top right";
                sendAnalyticsEvent("PIP", eventAction, eventData);
                break;

            case 77: {
                if (AppConfig.pipCameraId == 0)
                    sendAnalyticsEvent("PIP", "Switch Camera", "Android Camera Back");
                else
                    sendAnalyticsEvent("PIP", "Switch Camera", "Android Camera Front");
                // The overlay is disabled and enabled again, in that order. In previewMode 65 a
                // USB_SWITCH follows.
                cameraController.sendPipCommand(PipCommand.DISABLE.ordinal());
                cameraController.sendPipCommand(PipCommand.ENABLE.ordinal());
                if (AppConfig.previewMode == 65)
                    cameraController.sendPipCommand(PipCommand.USB_SWITCH.ordinal());
                break;
            }

            case 78: {
                // The preview is sized for the current mode before the switch command is sent: the
                // USB size in mode 64, the AppConfig size otherwise.
                if (AppConfig.previewMode == 64) {
                    sendAnalyticsEvent("PIP", "Switch Camera", "Camera USB");
                    cameraPreview.setPreviewSize(previewWidth, previewHeight);
                } else {
                    sendAnalyticsEvent("PIP", "Switch Camera", "Android Camera Front");
                    cameraPreview.setPreviewSize(AppConfig.previewWidth, AppConfig.previewHeight);
                }

                cameraController.sendPipCommand(PipCommand.USB_SWITCH.ordinal());
                break;
            }


        }

    }

    /**
     * Receives the USB ids of an attached camera. The hide task is posted with runOnUiThread, so
     * it runs on the main thread whichever thread calls this. Ids are reported in hex, for example
     * vendor 255 becomes "VID: ff".
     */
    public void onCameraAttached(int vendorId, int productId) {

        runOnUiThread(new ControlsHideTask(this));
        sendAnalyticsEvent("Cameras", "VID: " + Integer.toHexString(vendorId), "PID: " + Integer.toHexString(productId));

        SharedPreferences firstTimeCameraConnect = getSharedPreferences("App_Life_Shared_Pref_File", MODE_PRIVATE);

        // Both events carry the ids as "VID:hex-PID:hex" labels.
        if (firstTimeCameraConnect.getBoolean("first_time_camera_connected", true)) {
            logDebug("First time Camera Connected");

            SharedPreferences.Editor editor = firstTimeCameraConnect.edit();
            editor.putBoolean("first_time_camera_connected", false);
            editor.commit();

            sendAnalyticsEvent("First Time App Usage", "Camera Connect", "VID:" + Integer.toHexString(vendorId) + "-PID:" + Integer.toHexString(productId));
        }

        if (firstTimeCameraConnect.getBoolean("first_camera_connection_of_the_day", true)) {
            logDebug("First Camera Connection Of The Day");

            SharedPreferences.Editor editor = firstTimeCameraConnect.edit();
            editor.putBoolean("first_camera_connection_of_the_day", false);
            editor.commit();


            sendAnalyticsEvent("Unique App Usage", "Camera Connect", "VID:" + Integer.toHexString(vendorId) + "-PID:" + Integer.toHexString(productId));
        }

    }

    /* Switches the preview format and refreshes the resolution menu */
    public void setPreviewFormat(String format) {
        // Returns while previewFormat is null, which holds until parseResolutionList sets it.
        // Selecting the active format only shows a toast.
        if (previewFormat == null) {
            return;
        }
        if (!previewFormat.equals(format)) {

            previewFormat = format;

            // Rebuilds the flags from resolutionList. FormatFlags fields are only ever set true,
            // so flags from earlier passes remain.
            populateFormatLists();

            // The still-capture size is reset to the preview size, and the fragment's capture code
            // follows: 640 gives 32, 1280 gives 34 and 1920 gives 35. Other widths leave the code
            // as it was.
            captureWidth = previewWidth;
            captureHeight = previewHeight;

            if (previewWidth == 640)
                resolutionFragment.captureResolution = 32;
            else if (previewWidth == 1280)
                resolutionFragment.captureResolution = 34;
            else if (previewWidth == 1920)
                resolutionFragment.captureResolution = 35;

            if (format.equals("MJPG")) {

                setFormatFlags(mjpgResolutionMask, mjpgFlags);
                resolutionFragment.updateResolutionFlags(mjpgFlags);

            } else {
                setFormatFlags(yuvResolutionMask, yuvFlags);
                resolutionFragment.updateResolutionFlags(yuvFlags);
            }

            // -1 means the new format lists the current size at no rate, so the default for that
            // format's mask is applied and the drawing is cleared and re-proportioned. For
            // example, moving from MJPG 1920x1080 to a format offering only 640x480 (mask 1) lands
            // on 640x480.
            if (findPreviewMaxFrameRate(previewWidth, previewHeight) == -1) {
                applyDefaultResolution(format.equals("MJPG") ? mjpgResolutionMask : yuvResolutionMask);
                annotationView.clear();
                annotationView.setAspectRatio(previewWidth / (double) previewHeight);
            } else {
                frameRate = findMinFrameRate(previewFormat, previewWidth, previewHeight);
                cameraController.setResolution(previewFormat, previewWidth, previewHeight,
                        frameRate);
                cameraPreview.setPreviewSize(previewWidth, previewHeight);
            }

            showToast("Preview Format Set to " + format + " - " + previewWidth
                    + "X" + previewHeight);
            // An enabled annotation is turned off after the format change.
            if (annotationView.getAnnotationStatus()) {
                onAnnotationToggle();
            }
            // In previewMode 65 the preview goes back to the AppConfig size after the changes
            // above.
            if (AppConfig.previewMode == 65)
                cameraPreview.setPreviewSize(AppConfig.previewWidth, AppConfig.previewHeight);
        } else {
            showToast("Already in " + previewFormat + " Format");
        }

    }

    /* Searches the fragment by layout id */
    void findFragment(int fragment) {
        // Each key fetches the fragment added to its container. Unknown keys do nothing.
        switch (fragment) {
            case ADVANCED_FRAGMENT:
                advanceSettingFragment = (LeftSideFragment) getFragmentManager()
                        .findFragmentById(R.id.advanceSettingMenuContainer);

                break;
            case RIGHTSIDE_FRAGMENT:
                settingFragment = (RightSideFragment) getFragmentManager()
                        .findFragmentById(R.id.settingMenuContainer);
                break;

            case RESOLUTION_FRAGMENT:
                resolutionFragment = (ResolutionFragment) getFragmentManager()
                        .findFragmentById(R.id.resolutionSettingRelativeLayout);
                break;

            case CAMERA_SETTINGS_FRAGMENT:
                uvcFragment = (CameraSettingsFragment) getFragmentManager()
                        .findFragmentById(R.id.uvcSettingMenuRelativeLayout);
                break;

            case ANNOTATION_FRAGMENT:
                annotationFragment = (AnnotationFragment) getFragmentManager()
                        .findFragmentById(R.id.annotationControlMenuRelativeLayout);
                break;

            case PIP_FRAGMENT:
                pipFragment = (PipFragment) getFragmentManager()
                        .findFragmentById(R.id.pipControlMenuRelativeLayout);
                break;

        }
    }

    /* Find maximum frame rate */
    private int findMaxFrameRate(String format, int width, int height) {
        // Returns the highest listed rate for an exact format and size match, or -1 when nothing
        // matches. takeSnapshot uses it for the capture size.
        int size = resolutionList.size();
        int max = -1;
        for (int i = 0; i < size; i++) {
            if (resolutionList.get(i).getFormat().equals(format)
                    && resolutionList.get(i).getWidth() == width
                    && resolutionList.get(i).getHeight() == height) {
                if (resolutionList.get(i).getFrameRate() > max)
                    max = resolutionList.get(i).getFrameRate();
            }
        }
        return max;
    }

    /* Find minimum frame rate */
    final int findMinFrameRate(String format, int width, int height) {
        // Starts from 300 and keeps the lowest matching rate, so with no match 300 is returned.
        // For example, rates 15, 30 and 60 for MJPG 1280x720 give 15.
        int size = resolutionList.size();
        int min = 300;
        for (int i = 0; i < size; i++) {
            if (resolutionList.get(i).getFormat().equals(format) && resolutionList.get(i).getWidth() == width && resolutionList.get(i).getHeight() == height) {
                if (resolutionList.get(i).getFrameRate() < min)
                    min = resolutionList.get(i).getFrameRate();
            }
        }
        return min;
    }

    /**
     * Same search as findMaxFrameRate but always for the current previewFormat. setPreviewFormat
     * reads -1 as "size not available in this format".
     */
    private int findPreviewMaxFrameRate(int width, int height) {
        int size = resolutionList.size();
        int max = -1;
        for (int i = 0; i < size; i++) {
            if (resolutionList.get(i).getFormat().equals(previewFormat)
                    && resolutionList.get(i).getWidth() == width
                    && resolutionList.get(i).getHeight() == height) {
                if (resolutionList.get(i).getFrameRate() > max)
                    max = resolutionList.get(i).getFrameRate();
            }
        }
        return max;
    }

    /* Blocking Dialog */
    void showMessageDialog(String title, String message) {
        // Not cancelable. The dialog is kept in currentDialog so onPause can dismiss it.
        dialogBuilder = new AlertDialog.Builder(WebeecamActivity.this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(message);
        dialogBuilder.setNeutralButton("Dismiss", new DismissDialogListener(this));
        currentDialog = dialogBuilder.show();
    }

    /* Blocking Dialog with a Quit button */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Shared by both dialog helpers. Only the latest dialog is tracked.
     */
    private AlertDialog currentDialog;

    /**
     * The only way out of this dialog is the Quit button, handled by KillProcessListener.
     */
    void showQuitDialog(String title, String message) {
        dialogBuilder = new AlertDialog.Builder(WebeecamActivity.this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(message);
        dialogBuilder.setNeutralButton("Quit", new KillProcessListener(this));
        currentDialog = dialogBuilder.show();
    }

    /**
     * A recording or capture in progress is ended here, because the camera is paused further down.
     * Annotation is only hidden, and its state is kept for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (AppConfig.recording) {
            settingFragment.setRecording(false);
            annotationCounted = false;
            if (cameraController != null) {
                cameraController.stopRecording();
                cameraController.setMicEnabled(true);
            }
            blinkDotLayout.setVisibility(View.INVISIBLE);
            settingFragment.captureButton.setEnabled(true);
            cartButton.setVisibility(View.VISIBLE);
            AppConfig.recording = false;
        }

        if (annotationView.getAnnotationStatus()) {
            annotationView.setVisibility(View.INVISIBLE);
        }

        if (AppConfig.capturing) {
            settingFragment.setCapturing(false);
            AppConfig.capturing = false;
        }

        // Marks the app as paused in the shared AppConfig; onResume clears it unless it returns
        // early.
        AppConfig.appPaused = true;
        logDebug("On Pause");

        if (recordingTimer != null) {
            recordingTimer.cancel();
            videoTimerTextView.setText("");
        }

        // The controller is paused only after recording has been stopped above.
        if (cameraController != null)
            cameraController.pause();

        cancelFpsTimer();

        if (AppConfig.toast != null)
            AppConfig.toast.cancel();

        // The tracked dialog is dismissed and forgotten, so a resumed screen starts without it.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * The screen stays on only while this activity is visible, since onPause clears the flag.
     * While the member dialog is showing it returns early, leaving AppConfig.appPaused true. The
     * camera is re-initialised unless a USB permission prompt is pending or a capture is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        logDebug("On Resume");


        /* Force the screen on while the Activity is on screen */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /* No dialog on Screen */
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AppConfig.appPaused = false;

        if (!AppConfig.usbPermissionPending && cameraController != null) {
            if (!AppConfig.capturing) {
                cameraController.initializeDevice();
                logDebug("Initialize device");
            }
        }
        if (annotationView.getAnnotationStatus()) {
            annotationView.setVisibility(View.VISIBLE);
        }
        // Restores the About dialog that onStop hid.
        if (aboutWasShowing) {
            aboutDialog.show();
            aboutWasShowing = false;
        }

        // Sends the preview-only event once and clears the flag.
        if (previewOnly) {

            sendAnalyticsEvent("Only Preview", "No Capture/ Recording", null);
            previewOnly = false;
            logDebug("Event sent for just Previewed, on Time out");
        }

        // Re-enables the cart that openStore disabled, once the store activity returns.
        cartButton.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * An open About dialog is dismissed and flagged, so onResume can show it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (aboutDialog != null && aboutDialog.isShowing()) {
            aboutWasShowing = true;
            aboutDialog.dismiss();
        }
        logDebug("on stop");
    }

    /**
     * AppConfig fields are static and outlive this activity, so they are put back to their
     * starting values: preview mode 64, capture mode 70 and PIP camera id 1.
     */
    @Override
    public void onDestroy() {
        AppConfig.cameraOpened = false;
        AppConfig.capturing = false;
        AppConfig.previewMode = 64;
        AppConfig.captureMode = 70;
        AppConfig.pipCameraId = 1;
        logDebug("on Destroy");
        super.onDestroy();
        // Releases the purchase helper obtained for this activity.
        InAppPurchaseWrapper.getInstance(this).dispose();
        if (trialCountdown != null) {
            trialCountdown.cancel();
            logDebug("timer stopped");
        }
        if (previewOnly) {

            sendAnalyticsEvent("Only Preview", "No Capture/ Recording", null);
            previewOnly = true;
            Log.e("WebeecamActivity", "Event sent for just Previewed, on Time out");
        }
    }

    /**
     * Any touch reveals the left menu once a camera is connected. Returning true consumes the
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (cameraConnected)
            advanceSettingMenu.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Back first closes an open panel. It is then refused while recording or capturing, and
     * otherwise needs two presses to exit.
     */
    @Override
    public void onBackPressed() {
        if (cameraConnected) {
            if (resolutionSettingMenu.getVisibility() == View.VISIBLE || pipControlMenu.getVisibility() == View.VISIBLE || uvcSettingMenu.getVisibility() == View.VISIBLE) {
                resolutionSettingMenu.setVisibility(View.INVISIBLE);
                pipControlMenu.setVisibility(View.INVISIBLE);
                uvcSettingMenu.setVisibility(View.INVISIBLE);
                if (advanceSettingFragment != null)
                    advanceSettingFragment.onMenuClosed();
                transparentLayout.setBackgroundColor(0);
                fpsTextView.setVisibility(View.VISIBLE);
                annotationView.setVisibility(View.VISIBLE);
                annotationControlMenu.setVisibility(View.VISIBLE);
                cartButton.setVisibility(View.VISIBLE);
                appTimerTextView.setVisibility(View.VISIBLE);
                if (settingFragment != null)
                    settingFragment.setMenuOpen(false);
                return;
            }
        }
        if (AppConfig.recording) {
            showToast(getString(R.string.OnRecording));
            return;
        } else if (AppConfig.capturing) {
            showToast(getString(R.string.OnCapturing));
            return;
        }

        // Exiting releases the camera before the activity finishes and clears the pending
        // USB-permission flag.
        if (exitPending) {
            if (cameraController != null)
                cameraController.release();
            super.onBackPressed();
            finish();
            AppConfig.usbPermissionPending = false;
            logDebug("On Back Pressed");
        } else {
            // The first press arms exit and posts a ResetFlagTask to run 2000 ms later.
            exitPending = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            Handler pressHandler = new Handler();
            pressHandler.postDelayed(new ResetFlagTask(this), 2000);
        }
    }

    /**
     * Codes 85 to 89 map to red, green, blue, white and black. Any other value is used directly as
     * an ARGB colour, for example 0xFFFF00FF.
     */
    @Override
    public void onPenColorChanged(int penColor) {
        int color;
        switch (penColor) {
            case 85:
                color = Color.RED;
                break;
            case 86:
                color = Color.GREEN;
                break;
            case 87:
                color = Color.BLUE;
                break;
            case 88:
                color = Color.WHITE;
                break;
            case 89:
                color = Color.BLACK;
                break;
            default:
                color = penColor;
                break;
        }
        if (advanceSettingFragment == null) {
            findFragment(ADVANCED_FRAGMENT);
        }
        // The left fragment and the drawing view both get the resolved colour.
        advanceSettingFragment.setAnnotationState(true, color);
        annotationView.setPencilColor(color);
    }

    @Override
    public void onAnnotationErase() {
        annotationView.clear();
    }

    /* Toggles the camera settings menu */
    @Override
    public void onCameraSettingsMenuToggle() {
        // Same open and close pattern as the resolution panel, refused during recording or
        // capture.
        if (AppConfig.recording) {
            showToast(getString(R.string.OnRecording));
            return;
        } else if (AppConfig.capturing) {
            showToast(getString(R.string.OnCapturing));
            return;
        }
        if (advanceSettingFragment == null) {
            findFragment(ADVANCED_FRAGMENT);
        }
        if (settingFragment == null) {
            findFragment(RIGHTSIDE_FRAGMENT);
        }
        if (uvcSettingMenu.getVisibility() == View.INVISIBLE) {
            sendAnalyticsEvent("Features", "Camera Settings", null);
            uvcSettingMenu.setVisibility(View.VISIBLE);
            annotationView.setVisibility(View.INVISIBLE);
            fpsTextView.setVisibility(View.INVISIBLE);
            pipControlMenu.setVisibility(View.INVISIBLE);
            resolutionSettingMenu.setVisibility(View.INVISIBLE);
            annotationControlMenu.setVisibility(View.INVISIBLE);
            cartButton.setVisibility(View.INVISIBLE);
            appTimerTextView.setVisibility(View.INVISIBLE);
            transparentLayout.setBackgroundColor(Color.parseColor("#80000000"));
            settingFragment.setMenuOpen(true);
        } else {
            annotationView.setVisibility(View.VISIBLE);
            fpsTextView.setVisibility(View.VISIBLE);
            annotationControlMenu.setVisibility(View.VISIBLE);
            uvcSettingMenu.setVisibility(View.INVISIBLE);
            cartButton.setVisibility(View.VISIBLE);
            appTimerTextView.setVisibility(View.VISIBLE);
            transparentLayout.setBackgroundColor(0);
            settingFragment.setMenuOpen(false);
            advanceSettingFragment.onMenuClosed();
        }
    }

    /**
     * Returns today minus the stored date in milliseconds, both parsed with the same dd/MM/yyyy
     * pattern. A positive value means the stored day is earlier. Two days apart gives 2 × 86400000
     * = 172800000.
     */
    private long millisSinceDate(String lastSavedDate) {
        Calendar c = Calendar.getInstance();
        String currentDate = c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR);
        Log.d("WebeecamActivity", "lastSavedDate " + lastSavedDate);
        Log.d("WebeecamActivity", "CurrentDate " + currentDate);

        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date1 = null;
        Date date2 = null;

        try {
            date1 = myFormat.parse(lastSavedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            date2 = myFormat.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both dates must have parsed for this subtraction.
        long diff = date2.getTime() - date1.getTime();

        return diff;
    }

    /* Toggles the PIP control menu */
    @Override
    public void onPipMenuToggle() {

        // Same open and close pattern as the other panels, without the recording or capturing
        // guard.
        if (advanceSettingFragment == null) {
            findFragment(ADVANCED_FRAGMENT);
        }
        /* Change pip control menu visibility to opposite current */
        if (pipControlMenu.getVisibility() == View.INVISIBLE) {
            pipControlMenu.setVisibility(View.VISIBLE);
            annotationView.setVisibility(View.INVISIBLE);
            fpsTextView.setVisibility(View.INVISIBLE);
            resolutionSettingMenu.setVisibility(View.INVISIBLE);
            uvcSettingMenu.setVisibility(View.INVISIBLE);
            annotationControlMenu.setVisibility(View.INVISIBLE);
            cartButton.setVisibility(View.INVISIBLE);
            appTimerTextView.setVisibility(View.INVISIBLE);
            transparentLayout.setBackgroundColor(Color.parseColor("#80000000"));
            settingFragment.setMenuOpen(true);
        } else {
            annotationView.setVisibility(View.VISIBLE);
            fpsTextView.setVisibility(View.VISIBLE);
            annotationControlMenu.setVisibility(View.VISIBLE);
            pipControlMenu.setVisibility(View.INVISIBLE);
            cartButton.setVisibility(View.VISIBLE);
            appTimerTextView.setVisibility(View.VISIBLE);
            transparentLayout.setBackgroundColor(0);
            settingFragment.setMenuOpen(false);
            advanceSettingFragment.onMenuClosed();
        }
    }


    /* Opens the latest image or video in the gallery */
    @Override
    public void onGalleryOpen(int value) {

        // A value of 0 opens the newest image and any other value the newest video.
        // MediaTypeFilter receives the value to select files.
        if (AppConfig.recording) {
            showToast(getString(R.string.OnRecording));
            return;
        } else if (AppConfig.capturing) {
            showToast(getString(R.string.OnCapturing));
            return;
        }

        try {

            if (settingFragment == null) {
                findFragment(RIGHTSIDE_FRAGMENT);
            }
            // Without storage permission the request is made and the gallery reopens through code
            // 12 on grant.
            if (!storagePermissionGranted) {
                pendingPermissionAction = 12;

                requestStoragePermission();
                return;
            }

            // Creates the capture folder before AppConfig.dcimPath is listed.
            CameraPreviewController.createCaptureFolder();

            File folder = new File(AppConfig.dcimPath);
            if (!folder.exists()) {
                if (value == 0) {
                    showToast("No Images Found!");
                } else {
                    showToast("No Videos Found!");
                }
                return;
            }

            File[] files = folder.listFiles(new MediaTypeFilter(this, value));
            java.util.Arrays.sort(files); // file names carry the time taken: the newest sorts last

            if (files.length > 0) {


                // The newest file's path is stored for onMediaScannerConnected. Any earlier
                // connection is disconnected before a new one connects.
                scanPath = folder.toString() + "/" + files[files.length - 1].getName();
                logDebug("SCAN PATH = " + scanPath);
                if (mediaScanner != null) {
                    mediaScanner.disconnect();
                }
                mediaScanner = new MediaScannerConnection(this, this);
                mediaScanner.connect();
            } else {
                if (value == 0) {
                    showToast("No Images Found!");
                } else {
                    showToast("No Videos Found!");
                }
            }

            // Sent whether or not a file was found.
            sendAnalyticsEvent("Features", "Gallery", value == 0 ? "Image Gallery" : "Video Gallery");

        } catch (Exception e) {

            // Any exception during the gallery flow is logged and swallowed.
            logDebug("Error in Opening Gallery" + e);
        }

    }

    /**
     * The fade lasts 500 ms each way and reverses endlessly, so the dot returns to fully visible
     * once a second.
     */
    void showRecordingDot() {
        blinkDotLayout.setVisibility(View.VISIBLE);
        videoRecordingDot.setVisibility(View.VISIBLE);
        blinkAnimation.setDuration(500); // duration - half a second
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation
        // infinitely
        videoRecordingDot.startAnimation(blinkAnimation);
        videoRecordingDot.setBackgroundResource(R.drawable.blinkdot);
    }

    /**
     * The repeat count is reset to 0 and the animation cancelled, so the shared animation object
     * stops. showRecordingDot sets it back to INFINITE.
     */
    private void hideRecordingDot() {
        blinkDotLayout.setVisibility(View.INVISIBLE);
        videoRecordingDot.setBackgroundResource(0);
        videoRecordingDot.setVisibility(View.INVISIBLE);
        blinkAnimation.setAnimationListener(null);
        blinkAnimation.cancel();
        blinkAnimation.setRepeatCount(0);
        videoRecordingDot.animate().cancel();
    }

    /**
     * Hands the USB speed to UsbSpeedTask on the main thread.
     */
    public void applyResolutionList(WCS.DeviceSpeed usbSpeed) {
        runOnUiThread(new UsbSpeedTask(this, usbSpeed));
    }

    /* Parses the formats and resolutions reported by the camera */
    void parseResolutionList(ArrayList<CameraInfo> list, WCS.DeviceSpeed usbSpeed) {
        // Marks the camera connected even when the list is empty. It expects mjpgFlags and
        // yuvFlags to exist, which populateFormatLists ensures. Any exception in the loop is
        // logged, and applyResolutionList is then skipped.
        cameraConnected = true;
        if (!list.isEmpty()) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    String format = list.get(i).getFormat();
                    // Every non-MJPG entry counts as the alternative format, and both flag sets
                    // record which formats exist.
                    if (!format.equals("MJPG")) {
                        yuvFormat = format;
                        mjpgFlags.yuvSupported = true;
                        yuvFlags.yuvSupported = true;
                    } else {
                        mjpgFlags.mjpgSupported = true;
                        yuvFlags.mjpgSupported = true;
                    }
                    // Sets the mask bit for each standard size: 1920x1080 gives 4, 1280x720 gives
                    // 2 and 640x480 gives 1. Other sizes set no bit.
                    if (list.get(i).getWidth() == 1920 && list.get(i).getHeight() == 1080) {
                        if (list.get(i).getFormat().equals("MJPG")) {
                            mjpgResolutionMask |= 4;
                        } else {
                            yuvResolutionMask |= 4;
                        }
                    } else if (list.get(i).getWidth() == 1280 && list.get(i).getHeight() == 720) {
                        if (list.get(i).getFormat().equals("MJPG")) {
                            mjpgResolutionMask |= 2;
                        } else {
                            yuvResolutionMask |= 2;
                        }
                    } else if (list.get(i).getWidth() == 640 && list.get(i).getHeight() == 480) {
                        if (list.get(i).getFormat().equals("MJPG")) {
                            mjpgResolutionMask |= 1;
                        } else {
                            yuvResolutionMask |= 1;
                        }
                    }
                    // Tracks the narrowest size per format. For example, MJPG entries of 1920x1080
                    // then 640x480 leave mjpgMin at 640x480.
                    if (list.get(i).getFormat().equals("MJPG")) {
                        if (mjpgMinWidth > list.get(i).getWidth()) {
                            mjpgMinHeight = list.get(i).getHeight();
                            mjpgMinWidth = list.get(i).getWidth();
                        }
                    } else if (yuvMinWidth > list.get(i).getWidth()) {
                        yuvMinHeight = list.get(i).getHeight();
                        yuvMinWidth = list.get(i).getWidth();
                    }
                }
                // The first reported format becomes the preview format only when none is set, so
                // later lists keep the current choice.
                if (previewFormat == null) {
                    previewFormat = list.get(0).getFormat();
                }
                logDebug("Preview Format : " + previewFormat);
                if (uvcFragment == null) {
                    findFragment(CAMERA_SETTINGS_FRAGMENT);
                }
                applyResolutionList(usbSpeed);
            } catch (Exception e) {
                logDebug("Error in Paring resList = " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            logDebug(" Nothing to Process ResolutionList");
        }
    }

    /**
     * Mask 1 or 3 picks 640x480 (codes 20 and 32). Any other non-zero mask, for example 6, picks
     * 1280x720 (codes 21 and 34). Mask 0, meaning no standard size, uses the narrowest size
     * recorded for the format. The camera is then set at the lowest listed rate.
     */
    public void applyDefaultResolution(int resolutionMask) {
        if (resolutionFragment == null) {
            findFragment(RESOLUTION_FRAGMENT);
        }
        if (resolutionMask == 1 || resolutionMask == 3) {
            captureWidth = 640;
            previewWidth = 640;
            captureHeight = 480;
            previewHeight = 480;
            resolutionFragment.previewResolution = 20;
            resolutionFragment.captureResolution = 32;
        } else {
            captureWidth = 1280;
            previewWidth = 1280;
            captureHeight = 720;
            previewHeight = 720;
            resolutionFragment.previewResolution = 21;
            resolutionFragment.captureResolution = 34;
        }

        if (resolutionMask == 0) {
            if (previewFormat.equals("MJPG")) {
                previewWidth = mjpgMinWidth;
                captureWidth = mjpgMinWidth;
                previewHeight = mjpgMinHeight;
                captureHeight = mjpgMinHeight;
            } else {
                previewWidth = yuvMinWidth;
                captureWidth = yuvMinWidth;
                previewHeight = yuvMinHeight;
                captureHeight = yuvMinHeight;
            }
        }

        frameRate = findMinFrameRate(previewFormat, previewWidth,
                previewHeight);
        cameraController.setResolution(previewFormat, previewWidth,
                previewHeight, frameRate);

        sendAnalyticsEvent("Resolution", "Default Resolution", previewWidth + " X " + previewHeight);
        cameraPreview.setPreviewSize(previewWidth, previewHeight);

        // The fragment's format code (50 for MJPG, 51 otherwise) and resolution flags follow the
        // format.
        if (previewFormat.equals("MJPG")) {
            resolutionFragment.previewFormatSelection = 50;
            resolutionFragment.updateResolutionFlags(mjpgFlags);
        } else {
            resolutionFragment.previewFormatSelection = 51;
            resolutionFragment.updateResolutionFlags(yuvFlags);
        }

        /**
         * First Time Camera Preview
         */

        SharedPreferences firstTimeLaunch = getSharedPreferences("App_Life_Shared_Pref_File", MODE_PRIVATE);

        // The first-time and daily preview events follow the same once-only pattern as the other
        // usage flags.
        if (firstTimeLaunch.getBoolean("first_time_camera_preview", true)) {
            logDebug("First Time Camera Preview");

            SharedPreferences.Editor editor = firstTimeLaunch.edit();
            editor.putBoolean("first_time_camera_preview", false);
            editor.commit();

            sendAnalyticsEvent("First Time App Usage", "Camera Preview", null);
        }

        if (firstTimeLaunch.getBoolean("first_camera_preview_of_the_day", true)) {
            logDebug("First Camera Preview Of The Day");

            SharedPreferences.Editor editor = firstTimeLaunch.edit();
            editor.putBoolean("first_camera_preview_of_the_day", false);
            editor.commit();

            sendAnalyticsEvent("Unique App Usage", "Camera Preview", null);
        }

    }

    /**
     * Show About Dialog Box
     */
    @Override
    public void onAboutClick() {
        // The dialog is built once and then shown again on each click.
        if (aboutDialog == null) {
            /* Creating new About Dialog */
            aboutDialog = new AboutDialog(this);
        }

        sendAnalyticsEvent("Features", "About", null);
        /* About Dialog Box */
        aboutDialog.show();

        // The SDK version text is set after show on each opening.
        aboutDialog.setSdkVersion(sdkVersion); // about string with SDK version
    }

    /**
     * Enabling sends the remembered corner first, then ENABLE. Disabling also moves previewMode
     * from 65 back to 64 and resizes the preview to the USB size.
     */
    @Override
    public void onFeatureToggled(boolean isChecked) {

        String toastMsg;

        if (isChecked) {
            toastMsg = "PIP Enabled";

            String event = "PIP ON", eventData;

            if (AppConfig.pipCameraId == 0)
                eventData = "Android Camera Back";
            else
                eventData = "Android Camera Front";

            sendAnalyticsEvent("PIP", event, eventData);
            sendAnalyticsEvent("PIP", "Switch Camera", "Camera USB");

            cameraController.sendPipCommand(pipPosition.ordinal());
            cameraController.sendPipCommand(PipCommand.ENABLE.ordinal());

        } else {
            toastMsg = "PIP Disabled";
            cameraController.sendPipCommand(PipCommand.DISABLE.ordinal());
            if (AppConfig.previewMode == 65) {
                AppConfig.previewMode = 64;
                cameraPreview.setPreviewSize(previewWidth, previewHeight);
            }
        }

        showToast(toastMsg);
    }

    /* Toggles annotation mode */
    @Override
    public void onAnnotationToggle() {

        // Turning annotation on is refused during capture. During an unlicensed recording it needs
        // fewer than 5 past uses and counts once per recording. Turning it off clears the drawing.
        // The last lines push the resulting status to the view, the controller and the annotation
        // fragment.
        if (advanceSettingFragment == null) {
            findFragment(ADVANCED_FRAGMENT);
        }
        if (annotationFragment == null) {
            findFragment(ANNOTATION_FRAGMENT);
        }
        if (settingFragment == null) {
            findFragment(RIGHTSIDE_FRAGMENT);
        }

        annotationView.setVisibility(View.VISIBLE);

        if (!annotationView.getAnnotationStatus()) {
            if (AppConfig.capturing) {
                showToast(getString(R.string.OnCapturing));
                return;
            }


            annotationView.setAnnotationMode(true);

            if (!annotationLicensed && AppConfig.recording) {
                // At the limit, the expiry dialog opens and the mode set just above is reverted.
                if (annotationUsageCount >= 5) {
                    showTrialExpiredDialog(R.string.feature_trial_expired_dialog_title_annotation);
                    annotationView.setAnnotationMode(false);
                    return;
                }

                if (!annotationCounted) {
                    incrementAnnotationCount();
                    annotationCounted = true;
                }
            }
            if (AppConfig.recording) {
                sendAnalyticsEvent("Annotation", "Annotation Video Record", null);
            }
            sendAnalyticsEvent("Annotation", "Annotation ON", null);
            // The aspect ratio comes from the preview size; for example 1280 / 720.0 is about
            // 1.78.
            annotationView.setAspectRatio(previewWidth / (double) previewHeight);
            showToast("Annotation Enabled");
            advanceSettingFragment.setAnnotationState(true, getAnnotationColor());
            settingFragment.setMenuOpen(false);
            annotationView.setVisibility(View.VISIBLE);
            annotationControlMenu.setVisibility(View.VISIBLE);
            uvcSettingMenu.setVisibility(View.INVISIBLE);
            pipControlMenu.setVisibility(View.INVISIBLE);
            resolutionSettingMenu.setVisibility(View.INVISIBLE);
            fpsTextView.setVisibility(View.VISIBLE);
            transparentLayout.setBackgroundColor(0);
            // The cart stays hidden while a recording is in progress.
            if (!AppConfig.recording) {
                cartButton.setVisibility(View.VISIBLE);
            }
            appTimerTextView.setVisibility(View.VISIBLE);
        } else {

            annotationView.clear();
            annotationView.setAnnotationMode(false);

            showToast("Annotation Disabled");
            advanceSettingFragment.setAnnotationState(false, -1);
            annotationView.setVisibility(View.INVISIBLE);

        }
        // The mode is re-applied from the final status, so both branches leave the view
        // consistent.
        annotationView
                .setAnnotationMode(annotationView.getAnnotationStatus());
        cameraController.setAnnotationEnabled(annotationView.getAnnotationStatus());
        annotationFragment.setAnnotationEnabled(annotationView.getAnnotationStatus());
    }

    /* Toggles the microphone */
    @Override
    public void onMicToggle(Boolean enable) {
        cameraController.setMicEnabled(enable);
        sendAnalyticsEvent("Features", "Mic", enable ? "On" : "Off");
    }

    /**
     * True shows the preview and main controls. False shows the USB prompt and hides every panel.
     * The trial timer is visible in the disconnected state.
     */
    public void setUiEnabled(Boolean enable) {
        if (enable) {
            logDebug("UI controls Enabled");
            connectUsbLayout.setVisibility(View.INVISIBLE);
            cameraPreview.setVisibility(View.VISIBLE);
            fpsTextView.setVisibility(View.VISIBLE);
            advanceSettingMenu.setVisibility(View.VISIBLE);
            settingMenu.setVisibility(View.VISIBLE);
            annotationControlMenu.setVisibility(View.VISIBLE);
            if (!AppConfig.recording) {
                cartButton.setVisibility(View.VISIBLE);
            }

        } else {
            logDebug("UI controls Disabled");
            connectUsbLayout.setVisibility(View.VISIBLE);
            cameraPreview.setVisibility(View.INVISIBLE);
            fpsTextView.setVisibility(View.INVISIBLE);
            settingMenu.setVisibility(View.INVISIBLE);
            advanceSettingMenu.setVisibility(View.INVISIBLE);
            resolutionSettingMenu.setVisibility(View.INVISIBLE);
            uvcSettingMenu.setVisibility(View.INVISIBLE);
            annotationControlMenu.setVisibility(View.INVISIBLE);
            pipControlMenu.setVisibility(View.INVISIBLE);
            blinkDotLayout.setVisibility(View.INVISIBLE);
            cartButton.setVisibility(View.INVISIBLE);
            appTimerTextView.setVisibility(View.VISIBLE);
        }
    }

    /*
    * Populate Resolution Mask and Flags
    */
    public void setFormatFlags(int resolutionMask, FormatFlags flags) {
        // Reads mask bits 1 for VGA, 2 for HD and 4 for FHD. Cases 5 and 7 set VGA, then fall
        // through into 4 and 6 for the rest. Mask 0 or values above 7 set nothing, and flags are
        // never cleared.
        switch (resolutionMask) {
            case 1:
                flags.previewVga = true;
                break;
            case 2:
                flags.previewHd = true;
                break;
            case 3:
                flags.previewVga = true;
                flags.previewHd = true;
                break;
            case 5:
                flags.previewVga = true;
            case 4:
                flags.previewFhd = true;
                break;
            case 7:
                flags.previewVga = true;
            case 6:
                flags.previewFhd = true;
                flags.previewHd = true;
                break;
            default:
                break;
        }
    }

    /**
     * Builds "WIDTHXHEIGHT" keys, for example "1280X720", for every list entry, and marks them in
     * the MJPG set or in the set for the other format.
     */
    public void populateFormatLists() {

        int size = resolutionList.size();

        if (mjpgFlags == null)
            mjpgFlags = new FormatFlags();

        if (yuvFlags == null)
            yuvFlags = new FormatFlags();

        String currResolution = "";

        for (int i = 0; i < size; i++) {

            currResolution = "";

            currResolution += resolutionList.get(i).getWidth();
            currResolution += "X";
            currResolution += resolutionList.get(i).getHeight();

            if (resolutionList.get(i).getFormat().equals("MJPG"))
                markResolution(currResolution, mjpgFlags);
            else
                markResolution(currResolution, yuvFlags);
        }
    }

    /**
     * Sizes outside the thirteen listed keys are ignored.
     */
    public void markResolution(String resolution, FormatFlags flags) {
        switch (resolution) {
            case "320X240":
                flags.res320x240 = true;
                break;
            case "640X480":
                flags.res640x480 = true;
                break;
            case "960X540":
                flags.res960x540 = true;
                break;
            case "1280X720":
                flags.res1280x720 = true;
                break;
            case "1920X1080":
                flags.res1920x1080 = true;
                break;
            case "2048X1536":
                flags.res2048x1536 = true;
                break;
            case "2304X1536":
                flags.res2304x1536 = true;
                break;
            case "2688X1520":
                flags.res2688x1520 = true;
                break;
            case "2592X1944":
                flags.res2592x1944 = true;
                break;
            case "3264X2448":
                flags.res3264x2448 = true;
                break;
            case "3840X2160":
                flags.res3840x2160 = true;
                break;
            case "4096X2160":
                flags.res4096x2160 = true;
                break;
            case "4208X3120":
                flags.res4208x3120 = true;
                break;

        }
    }

    /* Toast Messages */
    void showToast(String msg) {
        // The previous toast is cancelled first, so only one app toast shows at a time.
        // AppConfig.toast is shared with other code.
        if (null != AppConfig.toast) {
            AppConfig.toast.cancel();
        }
        AppConfig.toast = Toast.makeText(WebeecamActivity.this, msg, Toast.LENGTH_SHORT);
        AppConfig.toast.show();
    }
    /* Sends events to Google Analytics. */

    public static void sendAnalyticsEvent(String event, String action, String label) {

        // Does nothing until onCreate has set the tracker.
        if (analyticsTracker != null) {
            Map<String, String> analyticsEvent;

            // A label is sent only together with an action. A null action sends the category
            // alone, even if a label is given.
            if (action == null)
                analyticsEvent = new HitBuilders.EventBuilder()
                        .setCategory(event)
                        .build();
            else if (label == null)
                analyticsEvent = new HitBuilders.EventBuilder()
                        .setCategory(event)
                        .setAction(action)
                        .build();
            else
                analyticsEvent = new HitBuilders.EventBuilder()
                        .setCategory(event)
                        .setAction(action)
                        .setLabel(label)
                        .build();

            analyticsTracker.send(analyticsEvent);
        }
    }

    /* Starts the FPS display timer */
    public void startFpsTimer() {
        // Schedules FpsTimerTask at once and then every 1000 ms on the Timer's background thread.
        // A non-null task means one is already running.
        fpsTextView.setVisibility(View.VISIBLE);
        if (fpsTimerTask == null) {
            fpsTimerTask = new FpsTimerTask(this);
            fpsTimer = new Timer();
            fpsTimer.schedule(fpsTimerTask, 0, 1000);
        }
    }

    /**
     * Penal codes 86 to 89 give green, blue, white and black. Every other code, including 85,
     * gives red.
     */
    public int getAnnotationColor() {
        int value;
        switch (annotationFragment.penColor) {
            case 86:
                value = Color.GREEN;
                break;
            case 87:
                value = Color.BLUE;
                break;
            case 88:
                value = Color.WHITE;
                break;
            case 89:
                value = Color.BLACK;
                break;
            default:
                value = Color.RED;
                break;
        }
        return value;
    }

    void logDebug(String msg) {
        Log.d("WebeecamActivity", msg);
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned.
     */
    public boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < 23 || (checkSelfPermission(permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true only when permission is already granted. Otherwise it starts the request and
     * returns false, and the answer arrives in onRequestPermissionsResult under REQUEST_STORAGE.
     */
    public boolean requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                logDebug("Permission is granted");
                return true;
            } else {

                logDebug("Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            logDebug("Permission is granted");
            return true;
        }


    }

    /**
     * Checks storage permission without asking for it.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                logDebug("Permission is granted");
                return true;
            } else {
                logDebug("Permission is revoked");
                return false;
            }
        } else {
            logDebug("Permission is granted");
            return true;
        }
    }

    /**
     * Returns false after starting the audio request. A later grant sets pendingVideo through
     * REQUEST_AUDIO.
     */
    public boolean requestAudioPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                logDebug("Permission is granted");
                return true;
            } else {

                logDebug("Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{permission.RECORD_AUDIO}, REQUEST_AUDIO);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            logDebug("Permission is granted");
            return true;
        }
    }

    /**
     * Returns false after starting the camera request, which is answered under REQUEST_CAMERA.
     */
    public boolean requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                logDebug("Permission is granted");
                return true;
            } else {

                logDebug("Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{permission.CAMERA}, REQUEST_CAMERA);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            logDebug("Permission is granted");
            return true;
        }

    }

    /**
     * An empty result array, as on a cancelled request, counts as a denial and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The grant is stored, then the waiting action resumes. Codes 10 and 11 set
                    // pending flags only when a camera is connected, and 11 may itself start the
                    // audio request. Code 12 reopens the gallery: images in still mode (70),
                    // videos otherwise.
                    storagePermissionGranted = true;

                    switch (pendingPermissionAction) {
                        case 10:
                            if (cameraConnected)
                                pendingSnapshot = true;

                            break;
                        case 11:
                            if (cameraConnected)
                                pendingVideo = requestAudioPermission();
                            break;
                        case 12:
                            onGalleryOpen(AppConfig.captureMode == 70 ? 0 : 1);
                    }
                } else {
                    showToast("Permission Denied");
                }
                return;
            }

            case REQUEST_CAMERA: {
                // With a connected camera, the grant either checks the Android cameras and marks
                // pendingCamera, or restarts the preview, as startPreviewOnGrant chooses.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (cameraConnected) {
                        if (startPreviewOnGrant) {
                            cameraController.checkAndroidCameras();
                            pendingCamera = true;
                        } else {
                            cameraController.restartPreview();
                        }
                    }
                } else {
                    showToast("Permission Denied");
                }
                return;
            }
            case REQUEST_AUDIO: {
                // pendingVideo takes the connection state, so a grant without a camera leaves
                // nothing pending.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    logDebug("isCameraConnected : " + cameraConnected);
                    pendingVideo = cameraConnected;
                } else {
                    showToast("Permission Denied");
                }
                return;
            }
        }
    }

    /**
     * True only when the feature is in use now and its count has reached 5: PIP needs
     * AppConfig.cameraOpened, and annotation needs an active drawing layer.
     */
    public boolean isTrialLimitReached(TrialFeature feature) {
        boolean isTrialMaxCount = false;

        switch (feature) {
            case FEATURE_PIP:
                if (AppConfig.cameraOpened && pipUsageCount >= 5)
                    isTrialMaxCount = true;
                break;
            case FEATURE_ANNOTATION:
                if (annotationView.getAnnotationStatus() && annotationUsageCount >= 5)
                    isTrialMaxCount = true;
                break;
            default:
                break;
        }
        return isTrialMaxCount;
    }

    /**
     * Builds a non-cancelable expiry dialog. The first showing per feature is recorded in
     * preferences and reported once to analytics.
     */
    private void showTrialExpiredDialog(int featureStringResource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(featureStringResource));
        builder.setMessage(R.string.feature_trial_expired_dialog_content);
        builder.setCancelable(false);

        SharedPreferences androidLifePrefs = getSharedPreferences("App_Life_Shared_Pref_File", MODE_PRIVATE);

        if (androidLifePrefs != null) {

            if (!androidLifePrefs.getBoolean("is_trial_expired_pip_shown", false) && featureStringResource == R.string.feature_trial_expired_dialog_title_pip) {

                SharedPreferences.Editor editor = androidLifePrefs.edit();
                editor.putBoolean("is_trial_expired_pip_shown", true);
                editor.commit();


                sendAnalyticsEvent("Prompts", "Pip Trial expired shown", null);
            }

            if (!androidLifePrefs.getBoolean("is_trial_expired_annotation_shown", false) && featureStringResource == R.string.feature_trial_expired_dialog_title_annotation) {

                SharedPreferences.Editor editor = androidLifePrefs.edit();
                editor.putBoolean("is_trial_expired_annotation_shown", true);
                editor.commit();


                sendAnalyticsEvent("Prompts", "Annotation Trial expired shown", null);
            }
        }


        // "Go to Store" is handled by StopRecordingListener and "Cancel" by CancelDialogListener.
        builder.setPositiveButton("Go to Store", new StopRecordingListener(this));
        builder.setNegativeButton("Cancel", new CancelDialogListener(this));

        Dialog dialog = builder.create();

        // Any app toast is cancelled before the dialog appears.
        if (AppConfig.toast != null) {
            AppConfig.toast.cancel();
        }
        dialog.show();
    }

    /**
     * Counts only unlicensed use while AppConfig.cameraOpened. It stops at 5 and commits each
     * change synchronously.
     */
    public void incrementPipCount() {
        if (!pipLicensed && AppConfig.cameraOpened) {
            if (pipUsageCount < 5) {
                pipUsageCount++;

                prefsEditor = featurePrefs.edit();
                prefsEditor.putInt("InApp_PIPCapture_count", pipUsageCount);
                prefsEditor.commit();
            }
        }
    }

    /**
     * Counts only unlicensed use with the drawing layer active, stopping at 5.
     */
    public void incrementAnnotationCount() {
        if (!annotationLicensed && annotationView.getAnnotationStatus()) {
            if (annotationUsageCount < 5) {
                annotationUsageCount++;

                prefsEditor = featurePrefs.edit();
                prefsEditor.putInt("InApp_AnnotationCapture_count", annotationUsageCount);
                prefsEditor.commit();
            }
        }
    }

    /**
     * Refused while a capture runs. It records analytics and first-use flags before the permission
     * check, so these are sent even when the snapshot waits for permission.
     */
    public void takeSnapshot() {
        if (AppConfig.capturing) {
            showToast(getString(R.string.OnCapturing));
            return;
        }

        if (AppConfig.cameraOpened)
            sendAnalyticsEvent("PIP", "PIP Snapshot", captureWidth + " X " + captureHeight);

        if (annotationView.getAnnotationStatus())
            sendAnalyticsEvent("Annotation", "Annotation Snapshot", null);

        SharedPreferences androidLifePref = getSharedPreferences("App_Life_Shared_Pref_File", MODE_PRIVATE);

        if (androidLifePref.getBoolean("first_time_snapshot", true)) {
            logDebug("First time SnapShot");

            SharedPreferences.Editor editor = androidLifePref.edit();
            editor.putBoolean("first_time_snapshot", false);
            editor.commit();

            sendAnalyticsEvent("First Time App Usage", "Snapshot", null);
        }

        if (androidLifePref.getBoolean("first_snapshot_of_the_day", true)) {

            logDebug("First Snapshot Of The Day");

            SharedPreferences.Editor editor = androidLifePref.edit();
            editor.putBoolean("first_snapshot_of_the_day", false);
            editor.commit();

            sendAnalyticsEvent("Unique App Usage", "Snapshot", null);
        }

        if (previewOnly)
            previewOnly = false;

        // Records the format in use at the moment of the snapshot.
        snapshotFormat = previewFormat;
        if (!storagePermissionGranted) {
            pendingPermissionAction = 10;
            // requestStoragePermission returns false when it has to ask, so the flag stays false
            // until the grant arrives.
            storagePermissionGranted = requestStoragePermission();
            return;
        } else {
            // Limits are checked before counting, as in onToggleChanged.
            if (AppConfig.cameraOpened && !pipLicensed) {
                if (isTrialLimitReached(TrialFeature.FEATURE_PIP)) {
                    showTrialExpiredDialog(R.string.feature_trial_expired_dialog_title_pip);
                    return;
                }
            }
            if (annotationView.getAnnotationStatus() && !annotationLicensed) {
                if (isTrialLimitReached(TrialFeature.FEATURE_ANNOTATION)) {
                    showTrialExpiredDialog(R.string.feature_trial_expired_dialog_title_annotation);
                    return;
                }
            }

            incrementPipCount();
            incrementAnnotationCount();

            if (settingFragment == null) {
                findFragment(RIGHTSIDE_FRAGMENT);
            }
            settingFragment.setCapturing(true);
            // Marks the capture as in progress; menus, back and gallery refuse while this flag is
            // set.
            AppConfig.capturing = true;

            if (annotationView.getAnnotationStatus()) {
                cameraController.setAnnotationBitmap(annotationView.getAnnotationBitmap());
            }
            // When the capture size differs, the camera switches to it at its highest listed rate
            // and the preview is resized before capture. For example, a 1280x720 preview with
            // 1920x1080 capture switches first.
            if (previewWidth != captureWidth || previewHeight != captureHeight) {
                cameraController.setResolution(previewFormat, captureWidth,
                        captureHeight, findMaxFrameRate(previewFormat, captureWidth, captureHeight));
                cameraPreview.setPreviewSize(captureWidth, captureHeight);
            }
            cameraController.captureSnapshot();
            if (pendingSnapshot)
                pendingSnapshot = false;
        }
    }

    /**
     * The countdown runs for trialDurationSeconds and ticks each second. The null check prevents a
     * second countdown.
     */
    void startTrialCountdown() {
        if (trialCountdown == null) {
            appTimerTextView.setVisibility(View.VISIBLE);
            trialCountdown = new TrialTimeoutTimer(this, trialDurationSeconds * 1000, 1000).start();
        }
    }

    /**
     * A cancelled java.util.Timer cannot be reused, so both fields are nulled and startFpsTimer
     * builds new ones.
     */
    private void cancelFpsTimer() {
        if (fpsTimerTask != null) {
            fpsTimerTask.cancel();
            fpsTimerTask = null;
        }
        if (fpsTimer != null) {
            fpsTimer.cancel();
            fpsTimer = null;
        }
    }

    /**
     * Refused during recording or capture. The cart stays disabled until onResume, which blocks
     * repeated launches while the store opens.
     */
    public void openStore() {
        if (AppConfig.recording) {
            showToast(getString(R.string.OnRecording));
            return;
        }

        if (AppConfig.capturing) {
            showToast(getString(R.string.OnCapturing));
            return;
        }

        cartButton.setEnabled(false);

        sendAnalyticsEvent("Features", "Webeecam Store", null);
        fpsTextView.setVisibility(View.INVISIBLE);
        startActivity(new Intent(this, InAppPurchase.class));
        overridePendingTransition(R.anim.slide_down, R.anim.slide_up);
    }

    /**
     * Each transaction is committed separately and runs later, not at once. The fragment fields
     * therefore stay null until findFragment fetches them.
     */
    private void addSettingFragments() {
        /* add fragment for resolution setting */
        ResolutionFragment resolutionSettingFragment = new ResolutionFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.resolutionSettingRelativeLayout, resolutionSettingFragment).commit();

        /* add fragment for camera setting */
        CameraSettingsFragment cameraSettingsFragment = new CameraSettingsFragment();
        getFragmentManager().beginTransaction().add(R.id.uvcSettingMenuRelativeLayout, cameraSettingsFragment).commit();

        /* add fragment for capture */
        LeftSideFragment leftSideFragment = new LeftSideFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.advanceSettingMenuContainer, leftSideFragment).commit();

        /* add fragment for video */
        RightSideFragment rightSideFragment = new RightSideFragment();
        getFragmentManager().beginTransaction().add(R.id.settingMenuContainer, rightSideFragment).commit();

        /* add fragment for annotation */
        AnnotationFragment annotationControlFragment = new AnnotationFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.annotationControlMenuRelativeLayout, annotationControlFragment).commit();

        /* add fragment for pip */
        PipFragment pipControlFragment = new PipFragment();
        getFragmentManager().beginTransaction().add(R.id.pipControlMenuRelativeLayout, pipControlFragment).commit();
    }

    /**
     * Makes two passes over the capture folder. JpgFilter files choose the newest file to announce
     * with a media-scan broadcast, and JpgFilenameFilter files choose the name shown as the last
     * capture. Names sort in time order, so the last entry is the newest.
     */
    public void loadLastCapture() {
        if (settingFragment == null) {
            findFragment(RIGHTSIDE_FRAGMENT);
        }

        if (!storagePermissionGranted) {
            settingFragment.setLastCapture(null);
            return;
        }


        CameraPreviewController.createCaptureFolder();

        File folder = new File(AppConfig.dcimPath);
        File[] files = folder.listFiles(new JpgFilter(this));
        // A null listing, as for an unreadable folder, shows no last capture.
        if (files == null) {
            settingFragment.setLastCapture(null);
            return;
        }
        java.util.Arrays.sort(files);

        if (files.length > 0) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(files[files.length - 1])));
        }

        files = folder.listFiles(new JpgFilenameFilter(this));
        java.util.Arrays.sort(files);

        if (files.length > 0) {
            logDebug("fileName : " + files[files.length - 1].getName());
            settingFragment.setLastCapture(files[files.length - 1].getName());
        } else {
            settingFragment.setLastCapture(null);
        }
    }

    /**
     * Spans one day (86400000 ms) with 1000 ms ticks. It is only built here, not started.
     */
    private void startRecordingTimer() {
        recordingTimer = new RecordingTimer(this, TimeUnit.DAYS.toMillis(1), 1000);
    }

    /**
     * Lists every rate for the current format and size, in list order, with duplicates kept.
     */
    public List<Integer> getFrameRatesForResolution() {
        List<Integer> list = new ArrayList<Integer>();
        int size = resolutionList.size();
        for (int i = 0; i < size; i++) {
            if (resolutionList.get(i).getFormat().equals(previewFormat)
                    && resolutionList.get(i).getWidth() == previewWidth
                    && resolutionList.get(i).getHeight() == previewHeight) {
                list.add(resolutionList.get(i).getFrameRate());
            }
        }
        return list;
    }

    /**
     * An installed-then-updated app marks all four first-time flags as used, so first-time events
     * are not sent after an update.
     */
    private void checkFreshInstall() {
        if (!isFreshInstall()) {
            logDebug("This is Not a Fresh Install!");

            SharedPreferences androidLifePref = getSharedPreferences("App_Life_Shared_Pref_File", MODE_PRIVATE);
            SharedPreferences.Editor androidLifePrefEditor = androidLifePref.edit();

            androidLifePrefEditor.putBoolean("first_time_camera_connected", false);
            androidLifePrefEditor.putBoolean("first_time_camera_preview", false);
            androidLifePrefEditor.putBoolean("first_time_snapshot", false);
            androidLifePrefEditor.putBoolean("first_time_video", false);

            androidLifePrefEditor.commit();
        } else {
            logDebug("This is a Fresh Install!");
        }
    }

    /**
     * Equal install and update times mean the package has never been updated. A lookup failure
     * counts as not fresh.
     */
    private boolean isFreshInstall() {
        try {
            long install_time = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            long update_time = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;

            logDebug("APK install Time: " + install_time + " " + update_time);

            if (install_time == update_time) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Re-arms the four first-of-the-day flags when the stored date is earlier than today.
     */
    private void resetDailyParameters() {
        SharedPreferences androidLifePref = getSharedPreferences("App_Life_Shared_Pref_File", MODE_PRIVATE);

        // "0/0/0" is used when no date is stored.
        long millisDiff = millisSinceDate(androidLifePref.getString("AppLastOpenedDate", "0/0/0"));

        if (millisDiff > 0) {
            logDebug("Day Got Changed, Resetting Day Based Parameters!");
            SharedPreferences.Editor androidLifePrefEditor = androidLifePref.edit();

            androidLifePrefEditor.putBoolean("first_camera_connection_of_the_day", true);
            androidLifePrefEditor.putBoolean("first_camera_preview_of_the_day", true);
            androidLifePrefEditor.putBoolean("first_snapshot_of_the_day", true);
            androidLifePrefEditor.putBoolean("first_video_of_the_day", true);

            androidLifePrefEditor.commit();
        }
    }

    /**
     * Creates the CameraClient once with the listener adapter, then initialises it before setting
     * the SDK key from a raw resource. An annotation license clears the static WCS.showLogo flag.
     */
    private void initCameraSdk() {
        if (cameraController == null)
            cameraController = new CameraClient(this, cameraListener);


        cameraController.init();
        cameraController.setSdkKey(R.raw.webeecamsdkkey);

        if (annotationLicensed) {
            WCS.showLogo = false;
        }
    }

}

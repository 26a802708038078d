/*
 * Process-wide mutable settings, held in static fields that the activities, timers and runnables
 * read and write directly with no locking. The values last until the process ends. Numeric codes
 * such as previewMode and captureMode are compared against literals elsewhere, for example
 * previewMode against 0x40, which equals the initial 64.
 */
package com.fenrenix.webeecamtrial;

import android.os.Environment;
import android.widget.Toast;

public class AppConfig {
    public static int pipCameraId = 1;
    public static int appMode = 80;
    public static double scaleX, scaleFactor;
    public static Toast toast;
    public static int previewMode = 64;
    public static int previewWidth, previewHeight, currentFps;
    public static Boolean micMuted = false;
    public static String packageName = "com.fenrenix.webeecam";
    public static boolean capturing = false, recording = false, usbPermissionPending = false, cameraOpened;
    public static boolean appPaused = false;
	public static int captureMode = 70;
	/**
	 * Resolved once, when the class is first loaded.
	 */
	public static String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
	public static String freeFolderName = "WebeecamFree";
    public static String appFolderName = "Webeecam";
    public static Boolean licenseStatus = false;
}

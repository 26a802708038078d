/*
 * Boots the app the way a launcher would and records what its first screen shows. The launcher
 * activity is resolved from the manifest and built with a matching intent. Then every service
 * start the app queued is taken from the shadow application and run, including services started
 * along the way, after the report URL has been set as a system property. Once the looper idles
 * again, the window's decor view is drawn into a bitmap and saved, and the visible text of the
 * screen and of each showing dialog is walked and printed.
 */
package com.fenrenix.webeecamtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import reportserver.ReportServer;

/**
 * Starts the app as the launcher does: Robolectric creates the application from the manifest, then the
 * manifest's launcher activity is started on a device with USB host support. The host's part: the services the app starts are run, and the
 * report server stand-in receives what NetworkService posts. Saves target/start-screen.png and prints the
 * texts on screen. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // the device: a phone with USB host (OTG) support, as the app is made for
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first resolved activity is used; if the manifest has no launcher entry, get(0)
        // throws and the test fails here.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Naming the class makes the intent explicit, as one sent by a launcher is.
        launcher.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // Runs the work the activity posted during setup before the queued services are read.
        ShadowLooper.idleMainLooper();

        ReportServer server = new ReportServer(0);
        // Set before any of the queued services below is run.
        System.setProperty("webeecam.report.url", server.url());
        Intent service;
        // The loop ends only when the queue is empty, so services started while an earlier one
        // runs are run too.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<?> serviceClass = Class.forName(service.getComponent().getClassName());
            System.out.println("Service started: " + serviceClass.getName());
            if (IntentService.class.isAssignableFrom(serviceClass)) {
                // IntentService subclasses have their intent handled synchronously and are then
                // destroyed; other services get only create and a start command with flags 0 and
                // start id 1.
                Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), service).create().handleIntent().destroy();
            } else {
                Robolectric.buildService(serviceClass.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            }
        }
        System.out.println("Report server received " + server.received().size() + " post(s)");
        server.stop();
        // Idles again so that results posted to the main thread by the services reach the screen
        // before it is drawn.
        ShadowLooper.idleMainLooper();

        View decor = activity.getWindow().getDecorView();
        // The decor view must already have a size from layout, because a zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // Creates target/ if it is missing; the path is relative to the working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " (" + decor.getWidth() + "x" + decor.getHeight()
                + "), screenshot " + png.getAbsolutePath());
        printTexts(decor);
        // Only dialogs still showing are printed, since getShownDialogs also lists dialogs that
        // were shown earlier and dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // A TextView with empty text falls through to the content description branch, so it prints
        // as "image" when it has a description.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  image: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

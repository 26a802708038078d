/*
 * Robolectric tests for drawing on the camera preview: pen colours, the eraser, switching
 * annotation off, and how the drawn layer reaches the renderer for captures and recordings. Each
 * test opens a session through SnapshotTest and turns annotation on with the left panel's button.
 * It then draws with stroke and checks the renderer's overlay fields by reflection, along with the
 * layer's recorded draw calls through its shadow canvas. Every test switches annotation off again
 * before closing the session.
 */
package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrenix.webeecamtrial.annotation.AnnotationView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 10: pen colours and eraser over the preview; the strokes handed to the SDK and burnt into captures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSession.ShadowUsbDeviceId.class)
public class AnnotationTest {

    /** A finger drawing through the given points on the annotation view; then Android draws the next frame. */
    static void stroke(WebeecamActivity main, float... points) {
        long time = SystemClock.uptimeMillis();
        // Points come as x, y pairs. The first pair is the press and every later pair a move, so
        // an odd count would read past the end of the array.
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            main.annotationView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, points[i], points[i + 1], 0));
        }
        // For six values, last is 4, so the release lands on the final point (200, 120).
        int last = points.length - 2;
        main.annotationView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
        View window = main.getWindow().getDecorView();
        // Drawing the window into a spare bitmap runs the views' draw passes, as the next frame
        // would.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The drawing on the annotation layer: the view mirrors each stroke into it, as GL rows run bottom-up */
    static ShadowCanvas layer() {
        // The shadow records each path and paint drawn on the static canvas, so the tests can
        // count strokes and read their colour and points.
        return Shadow.extract(AnnotationView.bitmapCanvas);
    }

    @Test
    public void penDrawsInItsColourOverThePreviewAndTheCaptureCarriesTheStrokes() throws Exception {
        CameraSession session = SnapshotTest.open(ModeSelectionActivity.ModeType.ADVANCED_MODE);
        WebeecamActivity main = session.activity.get();
        Object renderer = SnapshotTest.renderer(session);
        SnapshotTest.left(session).annotationButton.performClick();
        // The renderer turns the overlay on, so the test waits for its flag instead of checking
        // right after the click.
        CameraSession.waitUntil(() -> ReflectionHelpers.<Boolean>getField(renderer, "overlayEnabled"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.annotationEraserBtn).getVisibility());

        stroke(main, 40, 40, 120, 80, 200, 120);
        // The pencil button changes the pen colour between strokes: the first stroke is asserted
        // red, the second green.
        main.findViewById(R.id.selectedPencil).performClick();
        stroke(main, 60, 150, 250, 150);
        main.findViewById(R.id.selectedPencil).performClick();
        SnapshotTest.shoot(session);

        Bitmap overlay = ReflectionHelpers.getField(renderer, "overlayBitmap");
        // The renderer draws the view's own bitmap object, as assertSame shows.
        assertSame(main.annotationView.getAnnotationBitmap(), overlay);
        // Two strokes give two recorded draws, and the capture taken afterwards carries both.
        assertEquals(2, layer().getPathPaintHistoryCount());
        assertEquals(Color.RED, layer().getDrawnPathPaint(0).getColor());
        assertEquals(Color.GREEN, layer().getDrawnPathPaint(1).getColor());
        ShadowPath path = Shadow.extract(layer().getDrawnPath(1));
        // The stroke began at (60, 150) in view coordinates. On the layer its y is counted from
        // the bottom, so the path starts at height - 150.
        assertEquals(new ShadowPath.Point(60, overlay.getHeight() - 150, ShadowPath.Point.Type.MOVE_TO), path.getPoints().get(0));
        SnapshotTest.left(session).annotationButton.performClick();
        session.close();
    }

    @Test
    public void eraserWipesTheLayerAndSwitchingOffTakesItOffThePreview() throws Exception {
        CameraSession session = SnapshotTest.open(ModeSelectionActivity.ModeType.ADVANCED_MODE);
        WebeecamActivity main = session.activity.get();
        Object renderer = SnapshotTest.renderer(session);
        SnapshotTest.left(session).annotationButton.performClick();
        stroke(main, 40, 40, 120, 80);
        Bitmap erased = main.annotationView.getAnnotationBitmap();
        // The eraser drops the layer's canvas, and the next stroke builds a new bitmap and canvas.
        main.findViewById(R.id.annotationEraserBtn).performClick();
        assertNull(AnnotationView.bitmapCanvas);
        stroke(main, 200, 100, 250, 150);
        SnapshotTest.shoot(session);
        Bitmap overlay = ReflectionHelpers.getField(renderer, "overlayBitmap");
        // After erasing, the renderer holds the new bitmap, and its canvas records only the one
        // stroke drawn since.
        assertNotSame(erased, overlay);
        assertSame(main.annotationView.getAnnotationBitmap(), overlay);
        assertEquals(1, layer().getPathPaintHistoryCount());

        SnapshotTest.left(session).annotationButton.performClick();
        // The renderer also applies switching off, so the test waits for its overlay flag to
        // clear.
        CameraSession.waitUntil(() -> !ReflectionHelpers.<Boolean>getField(renderer, "overlayEnabled"));
        assertFalse(main.annotationView.getAnnotationStatus());
        assertEquals(View.INVISIBLE, main.annotationView.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.annotationEraserBtn).getVisibility());
        // A stroke made while annotation is off draws nothing, so no canvas is created.
        stroke(main, 40, 40, 120, 80);
        assertNull(AnnotationView.bitmapCanvas);
        session.close();
    }

    @Test
    public void whileRecordingEachDrawnFrameReachesTheRecorderAndTheRecordingCountsOnceAgainstTheTrial() throws Exception {
        // Recording needs the microphone permission granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CameraSession session = SnapshotTest.open(ModeSelectionActivity.ModeType.ADVANCED_MODE);
        WebeecamActivity main = session.activity.get();
        Object renderer = SnapshotTest.renderer(session);
        SnapshotTest.left(session).annotationButton.performClick();
        main.findViewById(R.id.modeSwitchBtn).performClick();
        main.findViewById(R.id.capturePreviewButton).performClick();
        // Recording starts asynchronously, so the test waits for the global flag.
        CameraSession.waitUntil(() -> AppConfig.recording);

        stroke(main, 40, 40, 120, 80);
        assertSame(main.annotationView.getAnnotationBitmap(), ReflectionHelpers.getField(renderer, "overlayBitmap"));
        stroke(main, 60, 150, 250, 150);
        // Two strokes within one recording raise the usage count only once.
        assertEquals(1, main.getSharedPreferences("InApp_FeatureUsage_SharedPref", 0).getInt("InApp_AnnotationCapture_count", 0));

        // A second of main-looper time gives the recording some length before the second press
        // stops it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.capturePreviewButton).performClick();
        // Stopping is asynchronous, and the toast that names the saved file marks its end.
        CameraSession.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Recording saved at "));
        SnapshotTest.left(session).annotationButton.performClick();
        main.findViewById(R.id.modeSwitchBtn).performClick();
        session.close();
    }
}

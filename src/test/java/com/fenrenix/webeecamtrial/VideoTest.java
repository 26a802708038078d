package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.view.View;

import media.recording.encoder.Mp4Recorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/* Job 8: video mode, record/stop with timer and blinking dot, mic on/off, the MP4 file */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSession.ShadowUsbDeviceId.class)
public class VideoTest {
    CameraSession session;
    WebeecamActivity main;
    View shutter;

    @Before
    public void openInVideoMode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        session = new CameraSession(ModeSelectionActivity.ModeType.ADVANCED_MODE).connect();
        main = session.activity.get();
        shutter = main.findViewById(R.id.capturePreviewButton);
        // The screen opens in capture mode, so one switch leads to video mode.
        main.findViewById(R.id.modeSwitchBtn).performClick();
        assertEquals("Video Mode", ShadowToast.getTextOfLatestToast());
    }

    /* Leaves as a user does; Android then ends the activity, whose onDestroy resets the app's settings */
    @After
    public void leave() throws Exception {
        session.close();
    }

    void startRecording() throws Exception {
        shutter.performClick();
        // AppConfig.recording is static; it is polled until the recorder has started.
        CameraSession.waitUntil(() -> AppConfig.recording);
    }

    String stopRecording() throws Exception {
        shutter.performClick();
        // The path is read from the toast after its fixed prefix. The wait lasts until that toast
        // appears.
        CameraSession.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Recording saved at "));
        return ShadowToast.getTextOfLatestToast().substring("Recording saved at ".length());
    }

    static boolean audioEnabled() {
        // A static field of the recorder, read by reflection.
        return ReflectionHelpers.getStaticField(Mp4Recorder.class, "audioEnabled");
    }

    @Test
    public void shutterRecordsAnMp4WithTimerAndBlinkingDot() throws Exception {
        View dot = main.findViewById(R.id.videoRecordingDot);
        // Two takes check that the dot, the timer and the mic reset between recordings, and they
        // leave two files.
        for (int take = 1; take <= 2; take++) {
            startRecording();
            assertEquals("Recording", ShadowToast.getTextOfLatestToast());
            assertTrue("dot of take " + take, main.blinkDotLayout.isShown() && dot.isShown());
            assertEquals(View.VISIBLE, main.findViewById(R.id.videoMic).getVisibility());
            // Two frames give the MP4 content checked by length below.
            session.frameArrives();
            session.frameArrives();
            // The timer follows main looper time, not frames: two seconds of idling read as
            // 00:00:02.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("00:00:02", main.videoTimerTextView.getText().toString());
            File video = new File(stopRecording());
            assertTrue(video.getName().matches("VID_\\d{8}_\\d{9}\\.mp4") && video.length() > 0);
            assertEquals(new File(AppConfig.dcimPath), video.getParentFile());
            assertFalse(AppConfig.recording || main.blinkDotLayout.isShown() || dot.isShown());
            // The timer text is cleared once recording stops.
            assertEquals("", main.videoTimerTextView.getText().toString());
        }
        assertEquals(2, new File(AppConfig.dcimPath).list().length);
    }

    @Test
    public void whileRecordingModeSwitchMenusAndExitAreRefused() throws Exception {
        startRecording();
        // The shutter is disabled just after the start and enabled again after one second (see
        // below).
        assertFalse(shutter.isEnabled());
        String refused = main.getString(R.string.OnRecording);
        for (int id : new int[]{R.id.modeSwitchBtn, R.id.pipControlMenuBtn, R.id.resolutionListBtn, R.id.UVCSettingMenuBtn}) {
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
        }
        main.onBackPressed();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The unchanged captureMode and the hidden PIP menu show the refused presses had no
        // effect.
        assertEquals(71, AppConfig.captureMode);
        assertEquals(View.INVISIBLE, main.pipControlMenu.getVisibility());
        // One second of main looper time enables the shutter again, so stopRecording can press it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shutter.isEnabled());
        stopRecording();
    }

    @Test
    public void aRecordingStoppedForTheStoreLeavesTheShutterEnabled() throws Exception {
        // the five free annotation uses are spent: annotating a recording offers the store, which stops it
        ReflectionHelpers.setField(main, "annotationUsageCount", 5);
        startRecording();
        assertFalse(shutter.isEnabled());
        main.findViewById(R.id.annotationControlMenuBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CameraSession.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Recording saved at "));
        // Stopping through the store dialog must enable the shutter again, as a normal stop does.
        assertTrue(shutter.isEnabled());
    }

    @Test
    public void micTogglesTheRecordingsAudioAndIsOnAgainAfterStop() throws Exception {
        startRecording();
        View mic = main.findViewById(R.id.videoMic);
        mic.performClick();
        assertEquals("Microphone is OFF", ShadowToast.getTextOfLatestToast());
        // The recorder's flag is polled until the toggle has reached it.
        CameraSession.waitUntil(() -> !audioEnabled());
        mic.performClick();
        assertEquals("Microphone is ON", ShadowToast.getTextOfLatestToast());
        CameraSession.waitUntil(VideoTest::audioEnabled);
        // The third click leaves the mic off when recording stops.
        mic.performClick();
        CameraSession.waitUntil(() -> !audioEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        stopRecording();
        // Stopping turns audio on again for the next recording and clears micMuted. The mic
        // control is hidden outside recording.
        CameraSession.waitUntil(VideoTest::audioEnabled);
        assertFalse(AppConfig.micMuted);
        assertEquals(View.INVISIBLE, mic.getVisibility());
    }
}

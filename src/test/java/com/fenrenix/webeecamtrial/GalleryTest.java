/*
 * Checks the gallery button of the main screen: with a photo or video present it starts an
 * ACTION_VIEW activity on the Uri that the media scan of the newest file answers, and with none it
 * shows a toast instead. A test content provider registered under the media authority records each
 * scanned path and answers a numbered Uri, so a test can tell which file was scanned, into which
 * table and in what order. openGallery presses the button, then waits both for the started
 * activity and for the activity's mediaScanner field to become null.
 */
package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 9: the gallery button opens the newest photo (still mode) or video (video mode) in the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSession.ShadowUsbDeviceId.class)
public class GalleryTest {

    /** Android's media provider as far as MediaScannerConnection asks it: it indexes a scanned file and answers its Uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Paths in the order scan_file calls arrive; the list size after each add becomes the id
         * of the answered Uri, so the first scan gets id 1 and the second id 2.
         */
        final List<String> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle answer = new Bundle();
            // Only scan_file gets an answer; any other method returns an empty Bundle.
            if ("scan_file".equals(method)) {
                scanned.add(path);
                // Only paths ending in .mp4 go to the video table and everything else to the
                // images table, which is how the assertions tell a photo scan from a video scan.
                Uri table = path.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                answer.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(table, scanned.size()));
            }
            return answer;
        }

        /**
         * The remaining provider operations do nothing: query and insert answer null, delete and
         * update report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Presses the gallery button and waits for the viewer the app starts */
    static Intent openGallery(CameraSession session) throws Exception {
        WebeecamActivity main = session.activity.get();
        main.findViewById(R.id.galleryViewBtn).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity below
        // still returns it.
        CameraSession.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // the scan ends on a background thread: let it let go of its connection before the next press
        CameraSession.waitUntil(() -> ReflectionHelpers.getField(main, "mediaScanner") == null);
        // Taking the intent off the queue lets the next press be detected by the same peek.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void galleryOpensTheNewestPhotoAndInVideoModeTheNewestVideo() throws Exception {
        // Registered before the session opens, so every scan the app asks for lands in
        // media.scanned.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        CameraSession session = SnapshotTest.open(ModeSelectionActivity.ModeType.NORMAL_MODE);
        SnapshotTest.shoot(session);
        // After one shot the folder holds a single file; it is kept so the second photo can be
        // found by removing it from the next listing, since listFiles promises no order.
        File older = SnapshotTest.folder().listFiles()[0];
        SnapshotTest.shoot(session);
        List<File> photos = new ArrayList<>(Arrays.asList(SnapshotTest.folder().listFiles()));
        photos.remove(older);
        File photo = photos.get(0);
        File video = new File(SnapshotTest.folder(), "VID_20261201_120000000.mp4");
        // Zero bytes are enough: the test checks only which path gets scanned and which Uri comes
        // back.
        new FileOutputStream(video).close();

        Intent viewer = openGallery(session);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // Id 1 in the images table: the first scan was of a photo, and the last assertion shows it
        // was the newer one.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), viewer.getData());

        session.activity.get().findViewById(R.id.modeSwitchBtn).performClick();
        viewer = openGallery(session);
        // Id 2 because this is the second scan; video table because of the .mp4 suffix.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2), viewer.getData());
        // Exactly two scans, in this order; the older photo is never scanned.
        assertEquals(Arrays.asList(photo.getPath(), video.getPath()), media.scanned);
        session.activity.get().findViewById(R.id.modeSwitchBtn).performClick();
        session.close();
    }

    @Test
    public void withoutPhotosOrVideosTheGalleryTellsSo() throws Exception {
        // No provider is set up and no shot is taken in this test; only the toast text is checked.
        CameraSession session = SnapshotTest.open(ModeSelectionActivity.ModeType.NORMAL_MODE);
        WebeecamActivity main = session.activity.get();
        main.findViewById(R.id.galleryViewBtn).performClick();
        // The toast is read straight after the click without waiting.
        assertEquals("No Images Found!", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.modeSwitchBtn).performClick();
        // In video mode the same button reports the video-specific message.
        main.findViewById(R.id.galleryViewBtn).performClick();
        assertEquals("No Videos Found!", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.modeSwitchBtn).performClick();
        session.close();
    }
}

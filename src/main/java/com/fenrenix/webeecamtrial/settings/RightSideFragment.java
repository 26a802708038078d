/*
 * Drives the right-hand camera controls: mode switch, shutter, gallery thumbnail and mic. Small
 * listener classes call back into it on each tap. It reads and writes shared static state in
 * AppConfig (captureMode 70 for capture and 71 for video, recording, capturing, micMuted and the
 * shared toast). It reports user actions to the host through ToggleListener or by calling
 * WebeecamActivity directly. The host in turn calls setRecording, setCapturing, setLastCapture,
 * setMenuOpen and resetToDefault to keep the icons in step. All of these touch the buttons, so
 * they need onCreateView to have run first.
 */
package com.fenrenix.webeecamtrial.settings;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;
import com.fenrenix.webeecamtrial.callback.ToggleListener;

import java.io.File;

public class RightSideFragment extends Fragment{

    private AppCompatImageButton modeSwitchButton, galleryButton;
    public AppCompatImageButton captureButton;
    private Button galleryBackground;
    /**
     * This animation is loaded once and replayed on the gallery button each time a new thumbnail
     * is shown.
     */
    Animation zoomAnimation;
    AppCompatImageButton micButton;
    /**
     * This is the host activity, which receives gallery, mic and recording-toggle requests.
     */
    ToggleListener listener;

    @Override
    public void onAttach(Activity activityContext) {
        super.onAttach(activityContext);
        try {
            // Any host that is not a ToggleListener makes attaching fail with a
            // ClassCastException.
            listener = (ToggleListener) activityContext;
        } catch (ClassCastException ex) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.right_side_view, container, false);
        modeSwitchButton = (AppCompatImageButton) view.findViewById(R.id.modeSwitchBtn);
        captureButton = (AppCompatImageButton) view.findViewById(R.id.capturePreviewButton);
        galleryButton = (AppCompatImageButton) view.findViewById(R.id.galleryViewBtn);
        galleryBackground = (Button) view.findViewById(R.id.galleryBackground);

        //square background for the gallery button, centered in its parent
        RelativeLayout.LayoutParams galleryBgLayoutParams = new RelativeLayout.LayoutParams((int)(AppConfig.scaleX * AppConfig.scaleFactor * 6.5), (int)(AppConfig.scaleX * AppConfig.scaleFactor * 6.5));
        // The side length comes from the shared scale factors, and the square is centred under the
        // gallery button.
        galleryBgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        galleryBackground.setLayoutParams(galleryBgLayoutParams);
        // Disabling the background keeps it from taking the gallery button's taps.
        galleryBackground.setEnabled(false);
        micButton = (AppCompatImageButton) view.findViewById(R.id.videoMic);

        modeSwitchButton.setOnClickListener(new ModeSwitchClickListener(this));
        captureButton.setOnClickListener(new CaptureClickListener(this));
        galleryButton.setOnClickListener(new GalleryClickListener(this));
        // Needs a live activity context, so it is loaded here rather than at field setup.
        zoomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);

        micButton.setOnClickListener(new MicClickListener(this));

        return view;
    }

    void showToast (String message)
    {
        // Cancelling the previous shared toast makes a new message replace it at once instead of
        // queueing behind it.
        if (null !=AppConfig.toast)
        {
            AppConfig.toast.cancel();
        }
        AppConfig.toast=Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        AppConfig.toast.show();
    }

    final void openGallery()
    {
        // Passes 0 while in capture mode and 1 in any other mode.
        if(AppConfig.captureMode==70)
        listener.onGalleryOpen(0);
        else
        listener.onGalleryOpen(1);
    }

    final void switchMode() {

        // Switching is refused while a recording or a still capture is running, and only a toast
        // is shown.
        if(AppConfig.recording)
        {
            showToast(getString(R.string.OnRecording));
        }
        else if (AppConfig.capturing==true )
        {
            showToast(getString(R.string.OnCapturing));
        }
        else {
            if(AppConfig.captureMode==70)
            {
                // Capture to video: the icons change to their video versions.
                AppConfig.captureMode=71;
                modeSwitchButton.setImageResource(R.drawable.video_toggle);
                captureButton.setImageResource(R.drawable.shutter_video_default);
                showToast("Video Mode");

                WebeecamActivity.sendAnalyticsEvent("Features","Camera to Video",null);
                // In video mode the thumbnail goes back to the plain gallery icon.
                setLastCapture(null);

            }
            else
            {
                // Video to capture: the photo icons return, and the host reloads the latest photo
                // into the thumbnail.
                modeSwitchButton.setImageResource(R.drawable.camera_toggle);
                AppConfig.captureMode=70;
                captureButton.setImageResource(R.drawable.shutter_default);
                showToast("Capture Mode");

                WebeecamActivity.sendAnalyticsEvent("Features","Video to Camera",null);
                ((WebeecamActivity)getActivity()).loadLastCapture();
            }
        }



    }

    public void resetToDefault()
    {
        Log.d("SettingMenu", "onDetached");
        // Forces capture mode and re-enables the buttons.
        AppConfig.captureMode= 70;
        captureButton.setImageResource(R.drawable.shutter_default);
        modeSwitchButton.setImageResource(R.drawable.camera_toggle);
        setMenuOpen(false);
        // setRecording(false) restores the gallery views and unmutes the mic, but it also sets
        // video icons. The updateModeIcons(false) call after it must stay last so the photo icons
        // win.
        setRecording(false);
        updateModeIcons(false);
    }

    public void setCapturing(Boolean val) {
        // Only the mode-switch icon differs between the two states; the shutter icon is the same
        // either way.
        if (val)
        {
            captureButton.setImageResource(R.drawable.shutter_default);
            modeSwitchButton.setImageResource(R.drawable.camera_toggle1);
        }
        else
        {
            captureButton.setImageResource(R.drawable.shutter_default);
            modeSwitchButton.setImageResource(R.drawable.camera_toggle);
        }
    }

    public void setLastCapture(String  photoPath) {
        Log.d("SettingMenu", "setGalleryBtnImage invoked");
        Bitmap bitmap=null;
        // A null path means no photo to show, so the plain gallery icon is set and no animation
        // plays.
        if(null==photoPath) {
            galleryButton.setImageResource(R.drawable.gallery);
            return;
        }

        try
        {
            File imgFile = new File(AppConfig.dcimPath, photoPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height to save memory before scaling to button
            // size.
            options.inSampleSize = 4;
            // For example, scaleX 1.5 and scaleFactor 10 give a thumbnail of 84 by 82 px.
            int width = (int)(AppConfig.scaleX * AppConfig.scaleFactor * 5.6);
            int height = (int)(AppConfig.scaleX * AppConfig.scaleFactor * 5.5);
            bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options), width, height, true);
            Matrix matrix = new Matrix();

            // With an identity matrix this makes a same-size copy of the scaled bitmap.
            Bitmap thumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            galleryButton.setImageBitmap(thumbnail);
            galleryButton.startAnimation(zoomAnimation);

        }
        catch (Exception ex)
        {
            // Any failure while decoding or scaling falls back to the plain gallery icon.
            galleryButton.setImageResource(R.drawable.gallery);
        }
    }

    public void setMenuOpen(boolean val) {
        // Disables the mode, shutter and gallery buttons while a menu is open. The mic button is
        // left as it is.
        modeSwitchButton.setEnabled(!val);
        captureButton.setEnabled(!val);
        galleryButton.setEnabled(!val);
    }

    public void onShutterClick() {
        // In capture mode the host takes a snapshot. Otherwise recording is toggled.
        if (AppConfig.captureMode ==  70)
        {
            ((WebeecamActivity)getActivity()).takeSnapshot();
        }
        else
        {
            // Asks the host for the opposite of the current recording flag. This method does not
            // change AppConfig.recording itself.
            listener.onToggleChanged(!AppConfig.recording);


        }
    }

    public void setRecording(Boolean val) {
        if (val)
        {
            captureButton.setImageResource(R.drawable.stop_recording);
            modeSwitchButton.setImageResource(R.drawable.video_toggle1);
        }
        else
        {
            captureButton.setImageResource(R.drawable.shutter_video_default);
            modeSwitchButton.setImageResource(R.drawable.video_toggle);
            // Stopping a recording also puts the mic back to unmuted, so the next recording starts
            // with sound on.
            micButton.setImageResource(R.drawable.mic);
            AppConfig.micMuted = false;
        }
        setRecordingViews(val);
    }

    public void updateModeIcons(boolean val) {
        if (val)
        {
            captureButton.setImageResource(R.drawable.shutter_video_default);
            modeSwitchButton.setImageResource(R.drawable.video_toggle);
        }
        else
        {
            captureButton.setImageResource(R.drawable.shutter_default);
            modeSwitchButton.setImageResource(R.drawable.camera_toggle);
        }
    }
    public void setRecordingViews(boolean val) {
        if (val)
        {
            // INVISIBLE rather than GONE keeps each view's space, so the layout does not shift
            // between states.
            galleryButton.setVisibility(View.INVISIBLE);
            galleryBackground.setVisibility(View.INVISIBLE);
            micButton.setVisibility(View.VISIBLE);

        }
        else
        {
            galleryButton.setVisibility(View.VISIBLE);
            galleryBackground.setVisibility(View.VISIBLE);
            micButton.setVisibility(View.INVISIBLE);
        }
    }
}

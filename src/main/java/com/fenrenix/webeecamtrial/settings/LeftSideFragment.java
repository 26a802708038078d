/*
 * Left-hand toolbar of four buttons that open the resolution, PIP, camera settings and annotation
 * panels by calling back into the host through CaptureListener. The three setting menus share one
 * pattern. Each refuses with a toast while AppConfig.recording or AppConfig.capturing is set;
 * otherwise it highlights the chosen button, turns the other two white and notifies the host.
 * Annotation bypasses both the guard and the highlighting, and its icon instead reflects the pen
 * color through setAnnotationState. onAttach must accept the host before onCreateView wires the
 * four click-listener classes to the buttons.
 */
package com.fenrenix.webeecamtrial.settings;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.callback.CaptureListener;

public class LeftSideFragment extends Fragment{
    public AppCompatImageButton annotationButton;
    public AppCompatImageButton resolutionButton;
    public AppCompatImageButton pipButton;
    public AppCompatImageButton uvcButton;

    private RelativeLayout resolutionLayout;
    private RelativeLayout annotationLayout;
    private RelativeLayout pipLayout;
    private RelativeLayout uvcLayout;

    private CaptureListener callback = null;

    /**
     * Cancels the toast held in the shared AppConfig.toast before showing a new one, so quick
     * repeated taps replace the message instead of queueing several.
     */
    private void showToast(String message){
        if(AppConfig.toast != null)
            AppConfig.toast.cancel();
        AppConfig.toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        AppConfig.toast.show();
    }

    /**
     * Whitens only the three setting buttons; the annotation button keeps its pen-color image.
     */
    public void onMenuClosed(){
        resolutionButton.setColorFilter(getActivity().getResources().getColor(R.color.whiteColor));
        pipButton.setColorFilter(getActivity().getResources().getColor(R.color.whiteColor));
        uvcButton.setColorFilter(getActivity().getResources().getColor(R.color.whiteColor));
    }

    /**
     * reset is unboxed, so a null Boolean throws. penColor is compared with the
     * android.graphics.Color constants, and any other int matches no case and leaves the current
     * icon unchanged.
     */
    public void setAnnotationState(Boolean reset,int penColor){
        if(reset)
        onMenuClosed();
        switch (penColor){
            case Color.BLACK:
                annotationButton.setImageResource(R.drawable.annotation_black);
                break;
            case Color.WHITE:
                annotationButton.setImageResource(R.drawable.annotation);
                break;
            case Color.BLUE:
                annotationButton.setImageResource(R.drawable.annotation_blue);
                break;
            case Color.GREEN:
                annotationButton.setImageResource(R.drawable.annotation_green);
                break;
            case Color.RED:
                annotationButton.setImageResource(R.drawable.annotation_red);
                break;
        }
    }

    /**
     * Unlike the other menus, this runs even during recording or capture; the host's
     * onAnnotationToggle is called unconditionally.
     */
    public void openAnnotationMenu(){
        callback.onAnnotationToggle();
    }

    public void selectPipMenu(){
        // Recording is checked before capturing, so with both flags set only the recording message
        // appears. Either way no button is highlighted and the host is not called.
        if(AppConfig.recording){
            showToast(getString(R.string.OnRecording));
            return;
        }
        if(AppConfig.capturing){
            showToast(getString(R.string.OnCapturing));
            return;
        }
        // After a successful selection exactly one of the three setting buttons is highlighted;
        // the annotation button is left untouched.
        resolutionButton.setColorFilter(getActivity().getResources().getColor(R.color.whiteColor));
        pipButton.setColorFilter(getActivity().getResources().getColor(R.color.selectedIconHighlightColor));
        uvcButton.setColorFilter(getActivity().getResources().getColor(R.color.whiteColor));


        callback.onPipMenuToggle();
    }

    public void selectResolutionMenu() {
        if(AppConfig.recording){
            showToast(getString(R.string.OnRecording));
            return;
        }
        if(AppConfig.capturing){
            showToast(getString(R.string.OnCapturing));
            return;
        }
        resolutionButton.setColorFilter(getActivity().getResources().getColor(R.color.selectedIconHighlightColor));
        pipButton.setColorFilter(getActivity().getResources().getColor(R.color.whiteColor));
        uvcButton.setColorFilter(getActivity().getResources().getColor(R.color.whiteColor));

        callback.onResolutionMenuToggle();
    }

    public void selectUvcMenu(){
        if(AppConfig.recording){
            showToast(getString(R.string.OnRecording));
            return;
        }
        if(AppConfig.capturing){
            showToast(getString(R.string.OnCapturing));
            return;
        }
        resolutionButton.setColorFilter(getActivity().getResources().getColor(R.color.whiteColor));
        pipButton.setColorFilter(getActivity().getResources().getColor(R.color.whiteColor));
        uvcButton.setColorFilter(getActivity().getResources().getColor(R.color.selectedIconHighlightColor));

        callback.onCameraSettingsMenuToggle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement CaptureListener; otherwise attaching fails with a
        // ClassCastException that carries no message.
        if(activity instanceof CaptureListener){
            callback = (CaptureListener) activity;
        }else
            throw new ClassCastException();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.left_side_view, container, false);

        resolutionButton = (AppCompatImageButton)v.findViewById(R.id.resolutionListBtn);
        annotationButton = (AppCompatImageButton)v.findViewById(R.id.annotationControlMenuBtn);
        pipButton = (AppCompatImageButton)v.findViewById(R.id.pipControlMenuBtn);
        uvcButton = (AppCompatImageButton)v.findViewById(R.id.UVCSettingMenuBtn);

        resolutionLayout = (RelativeLayout)v.findViewById(R.id.resolutionSettingBtnLayout);
        annotationLayout = (RelativeLayout)v.findViewById(R.id.annotationControlMenuBtnLayout);
        pipLayout = (RelativeLayout)v.findViewById(R.id.pipControlMenuBtnLayout);
        uvcLayout = (RelativeLayout)v.findViewById(R.id.UVCSettingMenuBtnLayout);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each button slot is a tenth of the screen width. For example, a 1920-pixel-wide display
        // gives 192-pixel slots, and integer division drops any remainder.
        int buttonWidth = displayMetrics.widthPixels/10;

        // The widths are written into the inflated layout params before the view is laid out, so
        // they apply on the first layout pass.
        resolutionLayout.getLayoutParams().width = buttonWidth;
        annotationLayout.getLayoutParams().width = buttonWidth;
        pipLayout.getLayoutParams().width = buttonWidth;
        uvcLayout.getLayoutParams().width = buttonWidth;

        // annotation and PIP buttons are hidden in mode 80
        if(AppConfig.appMode == 80){
            // INVISIBLE rather than GONE keeps the hidden buttons' slots, so the other buttons
            // stay in place.
            annotationButton.setVisibility(View.INVISIBLE);
            pipButton.setVisibility(View.INVISIBLE);
            }

        // Each listener keeps a reference to this fragment and forwards its taps to the matching
        // method above.
        resolutionButton.setOnClickListener(new ResolutionClickListener(this));

        annotationButton.setOnClickListener(new AnnotationClickListener(this));

        pipButton.setOnClickListener(new PipClickListener(this));

        uvcButton.setOnClickListener(new UvcClickListener(this));

        return v;
    }

}

/*
 * PIP settings panel made of an on/off switch and a four-column grid of position icons and two
 * action icons. Grid taps arrive in onSettingsChanged, which may update AppConfig.pipCameraId or
 * AppConfig.previewMode, rebuild the grid and report the id to the host through FeatureListener.
 * The switch is handled by PipSwitchListener, which reads the camera flags set by setCameraState
 * and enables or dims the icons through setControlsEnabled. After each reported selection, further
 * taps are ignored until enableSelection is called.
 */
package com.fenrenix.webeecamtrial.settings;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;
import com.fenrenix.webeecamtrial.grid.GridItem;
import com.fenrenix.webeecamtrial.grid.GridListAdapter;
import com.fenrenix.webeecamtrial.grid.HeaderItem;
import com.fenrenix.webeecamtrial.grid.IconItem;
import com.fenrenix.webeecamtrial.callback.FeatureListener;
import com.fenrenix.webeecamtrial.callback.SettingListener;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class PipFragment extends Fragment implements SettingListener {
    SwitchButton pipSwitch;
    private TextView pipText;
    private RecyclerView pipList;
    private GridListAdapter pipAdapter;

    private RelativeLayout.LayoutParams switchParams;
    private RelativeLayout.LayoutParams textParams;
    private RelativeLayout.LayoutParams listParams;

    private Drawable bottomRightIcon;
    private Drawable bottomLeftIcon;
    private Drawable topLeftIcon;
    private Drawable topRightIcon;
    Drawable cameraFlipIcon;
    private Drawable switchIcon;
    private WebeecamActivity hostActivity;

    /**
     * Id of the highlighted position icon. 74 is the first position icon added by populateItems,
     * and only category 62 ids are stored here.
     */
    public int selectedPosition = 74;
    private List<GridItem> items = new ArrayList<>();

    FeatureListener callback;

    /**
     * Camera availability set by setCameraState. Both must be true for the flip action to run and
     * for enabling to re-whiten the flip icon.
     */
    boolean hasInbuiltCamera = false;
    boolean hasUsbCamera = false;

    /**
     * Wraps the drawable with DrawableCompat and applies color as its tint, returning the wrapped
     * drawable.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * Uses the same shared-toast pattern as LeftSideFragment. It is package-visible so
     * PipSwitchListener can call it.
     */
    void showToast(String message){
        if(AppConfig.toast != null)
            AppConfig.toast.cancel();
        AppConfig.toast  = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        AppConfig.toast.show();
    }

   /**
    * Rebuilds the whole grid, so it can be called again whenever an icon field is replaced.
    * Headers come first, then category 62 positions with ids 74, 73, 76 and 75, then actions 77
    * and 78 in category 63. The highlight is then reapplied from selectedPosition.
    */
   public void populateItems(){
        pipList.setVisibility(View.VISIBLE);
        pipAdapter.clearItems();
       pipAdapter.addItem(new HeaderItem("PIP Positions"));
        pipAdapter.addItem(new IconItem(bottomRightIcon, 74, 62));
        pipAdapter.addItem(new IconItem(bottomLeftIcon, 73, 62));
        pipAdapter.addItem(new IconItem(topLeftIcon, 76, 62));
        pipAdapter.addItem(new IconItem(topRightIcon, 75, 62));
       pipAdapter.addItem(new HeaderItem("Front/Back Camera"));
       pipAdapter.addItem(new IconItem(cameraFlipIcon, 77, 63));
       pipAdapter.addItem(new HeaderItem("Swap USB/Internal Camera"));
       pipAdapter.addItem(new IconItem(switchIcon, 78, 63));
        pipAdapter.highlightIcon(selectedPosition, getActivity().getResources().getColor(R.color.selectedIconHighlightColor), 62);
    }

    @Override
    public void onSettingChanged(int id) {
    }

    /**
     * Gate order: with the switch off the user gets a toast, with selection disabled the tap is
     * dropped silently, and only after both checks pass is the tap applied.
     */
    @Override
    public void onSettingsChanged(int id, int catId) {
        if(!pipSwitch.isChecked()) {
            showToast("Turn on PIP");
            return;
        }
        if(!selectionEnabled)
            return;

        // Only position icons move the highlight. For example, tapping id 73 highlights it and
        // stores 73 in selectedPosition.
        if((catId == 62) && (id != 77) && (id != 78)){
            pipAdapter.highlightIcon(id, getActivity().getResources().getColor(R.color.selectedIconHighlightColor), catId);
            selectedPosition = id;
        }

        switch(id){
            case 77:

                // Flipping needs both cameras. With only one camera the method returns before the
                // host is notified and before selection is disabled, so later taps are still
                // accepted.
                if((hasInbuiltCamera && hasUsbCamera))
                {}
                else
                    return;

                // A pipCameraId of 1 becomes 0 and shows camera_flip; any other value becomes 1
                // and shows camera_flip1.
                if(AppConfig.pipCameraId == 1) {
                    AppConfig.pipCameraId = 0;
                    cameraFlipIcon = getActivity().getResources().getDrawable(R.drawable.camera_flip);
                }
                else{
                    AppConfig.pipCameraId = 1;
                    cameraFlipIcon = getActivity().getResources().getDrawable(R.drawable.camera_flip1);
                }
                populateItems();
                break;

            case 78:

                // A previewMode of 64 becomes 65 with switch_pip_to_usb; any other value becomes
                // 64 with switch_usb_to_pip.
                if(AppConfig.previewMode == 64){
                    AppConfig.previewMode = 65;
                    switchIcon = getActivity().getResources().getDrawable(R.drawable.switch_pip_to_usb);
                }else {
                    AppConfig.previewMode = 64;
                    switchIcon = getActivity().getResources().getDrawable(R.drawable.switch_usb_to_pip);
                }
                populateItems();
                break;
        }

        // Every accepted tap reaches this call, positions included, so the host receives ids
        // 73..78. Selection then stays locked until enableSelection is called.
        callback.onFeatureValue(id);
        selectionEnabled = false;
    }

    /**
     * enable is unboxed, so null throws. Enabling whitens all icons but re-whitens the flip icon
     * only when both cameras exist, so a dim applied by PipSwitchListener stays. Disabling dims
     * all six icons, and enabling restores the highlight from selectedPosition.
     */
    public void setControlsEnabled(Boolean enable){
        if(enable){
            tintDrawable(bottomRightIcon, getActivity().getResources().getColor(R.color.whiteColor));
            tintDrawable(bottomLeftIcon, getActivity().getResources().getColor(R.color.whiteColor));
            tintDrawable(topLeftIcon, getActivity().getResources().getColor(R.color.whiteColor));
            tintDrawable(topRightIcon, getActivity().getResources().getColor(R.color.whiteColor));
            if(hasInbuiltCamera && hasUsbCamera)
            tintDrawable(cameraFlipIcon, getActivity().getResources().getColor(R.color.whiteColor));
            tintDrawable(switchIcon, getActivity().getResources().getColor(R.color.whiteColor));
            pipAdapter.highlightIcon(selectedPosition, getActivity().getResources().getColor(R.color.selectedIconHighlightColor), 62);
        }
        else{
            tintDrawable(bottomRightIcon, getActivity().getResources().getColor(R.color.disabledIconColor));
            tintDrawable(bottomLeftIcon, getActivity().getResources().getColor(R.color.disabledIconColor));
            tintDrawable(topLeftIcon, getActivity().getResources().getColor(R.color.disabledIconColor));
            tintDrawable(topRightIcon, getActivity().getResources().getColor(R.color.disabledIconColor));
            tintDrawable(cameraFlipIcon, getActivity().getResources().getColor(R.color.disabledIconColor));
            tintDrawable(switchIcon, getActivity().getResources().getColor(R.color.disabledIconColor));
        }
    }

    /**
     * Silent mode detaches switchListener, so no permission request or host callback happens; it
     * updates the icons directly and then reattaches the listener. Non-silent mode leaves the
     * listener attached, so PipSwitchListener handles the change.
     */
    public void setSwitchState(Boolean isChecked,Boolean silent){
        if(silent) {
            pipSwitch.setOnCheckedChangeListener(null);
            pipSwitch.setChecked(isChecked);
            setControlsEnabled(isChecked);
            pipSwitch.setOnCheckedChangeListener(switchListener);
        }
        else
            pipSwitch.setChecked(isChecked);
    }

    /**
     * With checkSwitch true the switch is turned on non-silently, so PipSwitchListener runs its
     * permission and camera checks against the flags just stored.
     */
    public void setCameraState(boolean hasInbuiltCamera, boolean hasUsbCamera,Boolean checkSwitch){
        this.hasInbuiltCamera = hasInbuiltCamera;
        this.hasUsbCamera = hasUsbCamera;
        if(checkSwitch){
            setSwitchState(true,false);
        }
    }

    /**
     * Builds a four-column grid whose adapter shares the items list and is given this fragment as
     * its SettingListener. The drawables are loaded here, so populateItems and setControlsEnabled
     * need this method to have run. The initial flip and swap images match the ones chosen when
     * pipCameraId becomes 1 and previewMode becomes 64.
     */
    public void setupRecycler() {
        pipList.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        pipList.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        pipList.setLayoutManager(layoutManager);
        pipAdapter = new GridListAdapter(items, this,hostActivity,60);
        pipAdapter.setSpanCount(4,layoutManager);
        pipList.setAdapter(pipAdapter);

        bottomRightIcon = getActivity().getResources().getDrawable(R.drawable.bottom_right);
        bottomLeftIcon = getActivity().getResources().getDrawable(R.drawable.bottom_left);
        topLeftIcon = getActivity().getResources().getDrawable(R.drawable.top_left);
        topRightIcon = getActivity().getResources().getDrawable(R.drawable.top_right);
        cameraFlipIcon = getActivity().getResources().getDrawable(R.drawable.camera_flip1);
        switchIcon = getActivity().getResources().getDrawable(R.drawable.switch_usb_to_pip);
    }

    /**
     * A single listener instance is kept so it can be detached and reattached around silent switch
     * changes.
     */
    final CompoundButton.OnCheckedChangeListener switchListener = new PipSwitchListener(this);

    /**
     * Cleared after each reported selection in onSettingsChanged and set again only by
     * enableSelection.
     */
    private Boolean selectionEnabled = true;
    public void enableSelection(){
        selectionEnabled = true;
    }

    @Override
    public void onAttach(Activity activity) {
        // hostActivity stays null for any other host and is then handed as null to the adapter.
        if(activity instanceof WebeecamActivity){
            hostActivity = (WebeecamActivity) activity;
        }
        super.onAttach(activity);
        if(activity instanceof FeatureListener){
            callback = (FeatureListener) activity;
        }
        else
            throw new ClassCastException();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.pip_control_view, container, false);
        pipList = (RecyclerView)v.findViewById(R.id.pipRecyclerViewList);
        pipList.setVisibility(View.INVISIBLE);
        pipSwitch = (SwitchButton) v.findViewById(R.id.pipSwitch);
        pipText = (TextView) v.findViewById(R.id.pipText);

        pipText.setText("PIP");
        pipText.setTextSize((int)(4.5*AppConfig.scaleX));
        pipText.setTextColor(Color.WHITE);

        pipSwitch.setOnCheckedChangeListener(switchListener);
        switchParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchParams.addRule(RelativeLayout.RIGHT_OF, pipText.getId());
        // Margins scale by scaleX times scaleFactor. With 4 and 1, this left margin is 10 pixels
        // and the top margin below is 12.
        switchParams.leftMargin = (int) (AppConfig.scaleX*AppConfig.scaleFactor * 2.5);
        switchParams.topMargin = (int) (AppConfig.scaleX*AppConfig.scaleFactor * 3.2);
        pipSwitch.setLayoutParams(switchParams);

        textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (AppConfig.scaleX*AppConfig.scaleFactor * 1.9);
        textParams.leftMargin = (int) (AppConfig.scaleX*AppConfig.scaleFactor * 5.0);
        pipText.setLayoutParams(textParams);

        listParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        listParams.leftMargin = (int) (AppConfig.scaleX*AppConfig.scaleFactor * 3.0);
        pipList.setLayoutParams(listParams);
        // The adapter and drawables must exist before the grid is filled and dimmed. The controls
        // start dimmed until the switch turns them on.
        setupRecycler();
        populateItems();
        setControlsEnabled(false);
        return v;
    }
}

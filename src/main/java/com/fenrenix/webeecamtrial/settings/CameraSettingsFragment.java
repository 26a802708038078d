/*
 * Drives a camera-settings panel made of two parts: a grid of icons, one per available
 * CameraControl plus a reset entry, and a seek bar with step buttons for the selected control. The
 * host activity hands over controls through loadControls and then applyControls, which fills in
 * the auto-mode controls and rebuilds the grid. Tapping an icon calls onSettingsChanged, which
 * converts the control's range to step units, sets the title and the auto/manual switch, and
 * positions the seek bar. Each control is identified by one integer code, used when building and
 * highlighting icons and in onSettingsChanged and setControlValue; the auto variants of white
 * balance, exposure and focus use the code just below their manual one. Auto/manual toggles go
 * through onAutoToggled, and camera-side changes are sent to the activity through its
 * SizeListener.
 */
package com.fenrenix.webeecamtrial.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;
import com.fenrenix.webeecamtrial.callback.SettingListener;
import com.fenrenix.webeecamtrial.callback.SizeListener;
import com.fenrenix.webeecamtrial.grid.GridItem;
import com.fenrenix.webeecamtrial.grid.GridListAdapter;
import com.fenrenix.webeecamtrial.grid.IconItem;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements SettingListener so the grid adapter, which receives this fragment in
 * setupRecyclerView, can report icon taps to onSettingsChanged. The host activity must implement
 * SizeListener, or onAttach throws.
 */
public class CameraSettingsFragment extends Fragment implements SettingListener{

	/**
	 * Shown only for white balance, exposure and focus when their auto control is available;
	 * onSettingsChanged sets it checked for the auto mode and unchecked for manual.
	 */
	private SwitchButton autoManualSwitch;
	private TextView titleText, selectedSettingText;
	private AppCompatImageButton infoButton;
	private RecyclerView recyclerView;
	
	private GridListAdapter adapter;

	/**
	 * Assigned at the end of onCreateView. onSettingsChanged and onAutoToggled read strings from
	 * it, so neither may run before the view has been created.
	 */
	private Resources resources;
	private WebeecamActivity activity;

	/**
	 * The list passed to the adapter when it is constructed; this class never changes it directly
	 * and adds or clears icons only through the adapter.
	 */
	private List<GridItem> items = new ArrayList<GridItem>();


	/**
	 * The host activity, set in onAttach. It receives onControlChange(code, value) for auto-mode
	 * switches, so the white balance, exposure and focus paths of onSettingsChanged need the
	 * fragment to be attached.
	 */
	SizeListener listener = null;

	SeekBar settingSeekBar;
	private AppCompatImageButton increaseButton, decreaseButton;
	/**
	 * The selected control's range in step units. These values come from integer division by
	 * getStep, so fractions truncate toward zero. The seek bar spans maxSteps minus minSteps, and
	 * stepSize keeps the raw step.
	 */
	protected int maxSteps;
	protected int minSteps;
	protected int currentStep;
	protected int stepSize;
	/**
	 * The current mode code, which can differ from the selected icon. For white balance, exposure
	 * and focus it holds either the auto code (5, 10, 12) or the manual code (6, 11, 13), and
	 * onAutoToggled switches on this value.
	 */
	int mode;

	RelativeLayout.LayoutParams seekBarLayout,increaseLayout,decreaseLayout;
	Handler handler;
	int repeatProgress, repeatStep;


	//List of controls
	public CameraControl brightness = null;
	public CameraControl contrast = null;
	public CameraControl saturation = null;
	public CameraControl hue = null;
	public CameraControl autoWhiteBalance = null;
	public CameraControl whiteBalance = null;
	public CameraControl gamma = null;
	public CameraControl gain = null;
	public CameraControl sharpness = null;
	public CameraControl backlight = null;
	public CameraControl autoExposure = null;
	public CameraControl exposure = null;
	public CameraControl autoFocus = null;
	public CameraControl focus = null;
	public CameraControl zoom = null;
	public CameraControl pan = null;
	public CameraControl tilt = null;

	//Software Flags for AUTO modes
	boolean autoWhiteBalanceEnabled = true;
	/**
	 * These auto flags remember the user's last choice for each control. They start true and go
	 * back to true in resetControls. onSettingsChanged opens a control in auto only when its flag
	 * is set and its auto control is available.
	 */
	boolean autoExposureEnabled = true;
	boolean autoFocusEnabled = true;
	boolean stepButtonHeld = false;
	
	/**
	 * Records whether auto white balance was last sent as on. onSettingsChanged re-sends (5, 1)
	 * only when this is false, whereas exposure and focus re-send their auto value every time they
	 * are selected.
	 */
	Boolean whiteBalanceSwitchOn = true;

	/**
	 * A value of -1 means no control is chosen. The field is set to the tapped code at the end of
	 * onSettingsChanged, and buildControlList recomputes it for the initial highlight.
	 */
	private int selectedControl = -1;

	/**
	 * Lets buildControlList fire onSettingsChanged for the initial pick only once. resetControls
	 * sets it back to true so the next build selects again.
	 */
	private boolean firstSelection = true;

	/**
	 * Cancels the toast held in AppConfig before showing a new one, so rapid messages replace each
	 * other instead of queuing.
	 */
	void showToast(String message)
	{
		if(AppConfig.toast!=null)
			AppConfig.toast.cancel();
		AppConfig.toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		AppConfig.toast.show();
	}

	/**
	 * Must run after recyclerView is found in onCreateView and before buildControlList, which uses
	 * adapter. The layout manager is created with 3 columns but switched to 4 before the adapter
	 * is attached, and the adapter is given the same count.
	 */
	private void setupRecyclerView()
	{
		recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
		recyclerView.setHasFixedSize(true);
		final GridLayoutManager gridLayoutMan = new GridLayoutManager(getActivity(), 3);
		recyclerView.setLayoutManager(gridLayoutMan);
		adapter = new GridListAdapter(items, this, activity, 61);

		gridLayoutMan.setSpanCount(4);
		adapter.setSpanCount(4, gridLayoutMan);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Rebuilds the icon grid from the current control fields. Each icon is added in a fixed order,
	 * and only when its control is non-null and reports isAvailable. The reset icon (18) is always
	 * added last, so with no controls the grid holds only reset.
	 */
	public void buildControlList(){

		adapter.clearItems();

		Drawable brightnessIcon = getActivity().getResources().getDrawable( R.drawable.brightness );
		Drawable contrastIcon = getActivity().getResources().getDrawable( R.drawable.contrast );
		Drawable saturationIcon = getActivity().getResources().getDrawable( R.drawable.saturation );
		Drawable hueIcon = getActivity().getResources().getDrawable( R.drawable.hue );
		Drawable whiteBalanceIcon = getActivity().getResources().getDrawable( R.drawable.white_balance );
		Drawable gammaIcon = getActivity().getResources().getDrawable( R.drawable.gamma );
		Drawable gainIcon = getActivity().getResources().getDrawable( R.drawable.gain );
		Drawable sharpnessIcon = getActivity().getResources().getDrawable( R.drawable.sharpness );
		Drawable exposureIcon = getActivity().getResources().getDrawable( R.drawable.exposure );
		Drawable focusIcon = getActivity().getResources().getDrawable( R.drawable.focus );
		Drawable zoomIcon = getActivity().getResources().getDrawable( R.drawable.zoom );
		Drawable panIcon = getActivity().getResources().getDrawable( R.drawable.pan_horizontal );
		Drawable tiltIcon = getActivity().getResources().getDrawable( R.drawable.pan_vertical );
		Drawable backlightIcon = getActivity().getResources().getDrawable( R.drawable.backlight );
		Drawable resetIcon = getActivity().getResources().getDrawable( R.drawable.reset );

		if(brightness!=null && brightness.isAvailable()){
			GridItem gridItem = new IconItem(brightnessIcon,1,61);
			adapter.addItem(gridItem);
		}
		if(contrast!=null && contrast.isAvailable()){
			GridItem gridItem = new IconItem(contrastIcon,2,61);
			adapter.addItem(gridItem);
		}
		if(saturation!=null && saturation.isAvailable()){
			GridItem gridItem = new IconItem(saturationIcon,3,61);
			adapter.addItem(gridItem);
		}
		if(hue!=null && hue.isAvailable()){
			GridItem gridItem = new IconItem(hueIcon,4,61);
			adapter.addItem(gridItem);
		}
		if(whiteBalance!=null && whiteBalance.isAvailable()){
			GridItem gridItem = new IconItem(whiteBalanceIcon,6,61);
			adapter.addItem(gridItem);
		}
		if(gamma!=null && gamma.isAvailable()){
			GridItem gridItem = new IconItem(gammaIcon,7,61);
			adapter.addItem(gridItem);
		}
		if(gain!=null && gain.isAvailable()){
			GridItem gridItem = new IconItem(gainIcon,8,61);
			adapter.addItem(gridItem);
		}
		if(sharpness!=null && sharpness.isAvailable()){
			GridItem gridItem = new IconItem(sharpnessIcon,9,61);
			adapter.addItem(gridItem);
		}
		if(exposure!=null && exposure.isAvailable()){
			GridItem gridItem = new IconItem(exposureIcon,11,61);
			adapter.addItem(gridItem);
		}
		if(focus!=null && focus.isAvailable()){
			GridItem gridItem = new IconItem(focusIcon,13,61);
			adapter.addItem(gridItem);
		}
		if(zoom!=null && zoom.isAvailable()){
			GridItem gridItem = new IconItem(zoomIcon,14,61);
			adapter.addItem(gridItem);
		}
		// Pan and tilt also need an available zoom. This matches onSettingsChanged, which refuses
		// both until zoom is above its minimum.
		if(zoom!=null && pan!=null && zoom.isAvailable() && pan.isAvailable()){
			GridItem gridItem = new IconItem(panIcon,15,61);
			adapter.addItem(gridItem);
		}
		if(zoom!=null && tilt!=null && zoom.isAvailable() && tilt.isAvailable()){
			GridItem gridItem = new IconItem(tiltIcon,16,61);
			adapter.addItem(gridItem);
		}
		if(backlight!=null && backlight.isAvailable()){
			GridItem gridItem = new IconItem(backlightIcon,17,61);
			adapter.addItem(gridItem);
		}

		GridItem gridItem = new IconItem(resetIcon,18,61);
		adapter.addItem(gridItem);
		// The switch starts hidden after a rebuild; onSettingsChanged shows it only for a control
		// that has an available auto variant.
		autoManualSwitch.setVisibility(View.INVISIBLE);

		//Initial selection
		if(brightness!=null)
			selectedControl = 1;
		else if(contrast!=null)
			selectedControl = 2;
		else if(saturation!=null)
			selectedControl = 3;
		else if(hue!=null)
			selectedControl = 4;
		else if(whiteBalance!=null)
			selectedControl = 6;
		else if(gain!=null)
			selectedControl = 8;
		else if(gamma!=null)
			selectedControl = 7;
		else if(sharpness!=null)
			selectedControl = 9;
		else if(exposure!=null)
			selectedControl = 11;
		else if(focus!=null)
			selectedControl = 13;
		else if(zoom !=null)
			selectedControl = 14;
		else if(zoom !=null && pan!=null)
			selectedControl = 15;
		else if(zoom !=null && tilt!=null)
			selectedControl = 16;
		else if(backlight !=null)
			selectedControl = 17;

		// The initial pick above tests only for non-null, not isAvailable, and checks gain before
		// gamma. If every control is null, selectedControl keeps its earlier value. Example: with
		// brightness null and contrast present, code 2 is highlighted and, on the first build
		// only, onSettingsChanged(2, 61) runs.
		if(selectedControl !=-1){
			adapter.highlightIcon(selectedControl, getActivity().getResources().getColor(R.color.selectedIconHighlightColor),61);
			if(firstSelection){
				firstSelection = false;
				onSettingsChanged(selectedControl,61);
			}
		}
	}

	/**
	 * Called with a tapped icon's code, or by buildControlList. Each control case divides max, min
	 * and value by getStep, so the step must be non-zero and the control non-null; codes taken
	 * from grid icons satisfy the non-null part. After the switch, the method sets visibility, the
	 * mode, the highlight and the seek bar position.
	 */
	@Override
	public void onSettingsChanged(int mode,int row){
		Boolean showSwitch = false, enableControls = true;
		switch (mode) {
			case 1:

				// Example: min -64, max 64, value 0 and step 1 give minSteps -64, maxSteps 64 and
				// currentStep 0, so the seek bar later gets max 128 and progress 64. With step 3,
				// a min of -10 and a max of 10 become -3 and 3.
				maxSteps = brightness.getMax()/brightness.getStep();
				minSteps = brightness.getMin()/brightness.getStep();
				currentStep = brightness.getValue()/brightness.getStep();
				stepSize = brightness.getStep();

				WebeecamActivity.sendAnalyticsEvent("Features","Brigtness", null);
				selectedSettingText.setText(resources.getString(R.string.menu_brightness));
				break;
			case 2:

				maxSteps = contrast.getMax()/ contrast.getStep();
				minSteps = contrast.getMin()/ contrast.getStep();
				currentStep = contrast.getValue()/ contrast.getStep();
				stepSize = contrast.getStep();

				WebeecamActivity.sendAnalyticsEvent("Features","Contrast", null);
				selectedSettingText.setText(resources.getString(R.string.menu_contrast));
				break;
			case 3:

				maxSteps = saturation.getMax()/ saturation.getStep();
				minSteps = saturation.getMin()/ saturation.getStep();
				currentStep = saturation.getValue()/ saturation.getStep();
				stepSize = saturation.getStep();

				WebeecamActivity.sendAnalyticsEvent("Features","Saturation", null);
				selectedSettingText.setText(resources.getString(R.string.menu_saturation));
				break;
			case 4:

				maxSteps = hue.getMax()/ hue.getStep();
				minSteps = hue.getMin()/ hue.getStep();
				currentStep = hue.getValue()/ hue.getStep();
				stepSize = hue.getStep();

				WebeecamActivity.sendAnalyticsEvent("Features","Hue", null);
				selectedSettingText.setText(resources.getString(R.string.menu_hue));
				break;
			case 6:

				maxSteps = whiteBalance.getMax()/ whiteBalance.getStep();
				minSteps = whiteBalance.getMin()/ whiteBalance.getStep();
				currentStep = whiteBalance.getValue()/ whiteBalance.getStep();
				stepSize = whiteBalance.getStep();

				// Opens in auto only when an auto white balance control exists, is available and
				// has not been switched to manual. The seek bar is then hidden and mode becomes 5.
				if(autoWhiteBalance!=null && autoWhiteBalance.isAvailable() && autoWhiteBalanceEnabled){
					this.mode = 5;
					autoManualSwitch.setChecked(true);
					showSwitch = true;
					enableControls = false;
					if(!whiteBalanceSwitchOn){
						listener.onControlChange(this.mode,1);
						whiteBalanceSwitchOn = true;
					}
					selectedSettingText.setText(resources.getString(R.string.menu_auto_whitebalance));
				}
				else{
					// Manual path: the seek bar is enabled and mode is 6. The switch is shown
					// unchecked when auto is available, and hidden otherwise because there is
					// nothing to toggle.
					showSwitch = true;
					enableControls = true;
					selectedSettingText.setText(resources.getString(R.string.menu_whitebalance));
					this.mode = 6;
					if(autoWhiteBalance!=null && autoWhiteBalance.isAvailable())
						autoManualSwitch.setChecked(false);
					else showSwitch = false;
				}
				WebeecamActivity.sendAnalyticsEvent("Features","WhiteBalance", null);
				break;
			case 7:

				maxSteps = gamma.getMax()/ gamma.getStep();
				minSteps = gamma.getMin()/ gamma.getStep();
				currentStep = gamma.getValue()/ gamma.getStep();
				stepSize = gamma.getStep();


				WebeecamActivity.sendAnalyticsEvent("Features","Gamma", null);
				selectedSettingText.setText(resources.getString(R.string.menu_gamma));
				break;
			case 8:

				maxSteps = gain.getMax()/ gain.getStep();
				minSteps = gain.getMin()/ gain.getStep();
				currentStep = gain.getValue()/ gain.getStep();
				stepSize = gain.getStep();

				WebeecamActivity.sendAnalyticsEvent("Features","Gain", null);
				selectedSettingText.setText(resources.getString(R.string.menu_gain));
				break;
			case 9:

				maxSteps = sharpness.getMax()/ sharpness.getStep();
				minSteps = sharpness.getMin()/ sharpness.getStep();
				currentStep = sharpness.getValue()/ sharpness.getStep();
				stepSize = sharpness.getStep();

				WebeecamActivity.sendAnalyticsEvent("Features","Sharpness", null);
				selectedSettingText.setText(resources.getString(R.string.menu_sharpness));
				break;
			case 11:

				maxSteps = exposure.getMax()/ exposure.getStep();
				minSteps = exposure.getMin()/ exposure.getStep();
				currentStep = exposure.getValue()/ exposure.getStep();
				stepSize = exposure.getStep();

				if(autoExposure!=null && autoExposure.isAvailable() && autoExposureEnabled){
					this.mode = 10;
					autoManualSwitch.setChecked(true);
					showSwitch = true;
					// Unlike white balance, auto exposure is re-sent with value 2 on every
					// selection; onAutoToggled sends 1 when leaving auto.
					listener.onControlChange(this.mode, 2);
					enableControls = false;
					selectedSettingText.setText(resources.getString(R.string.menu_auto_exposure));
				}
				else{
					showSwitch = true;
					enableControls = true;
					selectedSettingText.setText(resources.getString(R.string.menu_exposure));
					this.mode = 11;
					if(autoExposure!=null && autoExposure.isAvailable())
						autoManualSwitch.setChecked(false);
					else showSwitch = false;
				}
				WebeecamActivity.sendAnalyticsEvent("Features","Exposure", null);
				break;
			case 13:

				maxSteps = focus.getMax()/ focus.getStep();
				minSteps = focus.getMin()/ focus.getStep();
				currentStep = focus.getValue()/ focus.getStep();
				stepSize = focus.getStep();

				if(autoFocus!=null && autoFocus.isAvailable() && autoFocusEnabled){
					this.mode = 12;
					autoManualSwitch.setChecked(true);
					showSwitch = true;
					enableControls = false;
					// Auto focus is re-sent with value 1 on every selection, whether or not it was
					// already on.
					listener.onControlChange(this.mode, 1);
					selectedSettingText.setText(resources.getString(R.string.menu_auto_focus));

				}
				else{
					showSwitch = true;
					enableControls = true;
					selectedSettingText.setText(resources.getString(R.string.menu_focus));
					this.mode = 13;
					if(autoFocus!=null && autoFocus.isAvailable())
						autoManualSwitch.setChecked(false);
					else showSwitch = false;
				}
				WebeecamActivity.sendAnalyticsEvent("Features","Focus", null);
				break;
			case 14:

				maxSteps = zoom.getMax() / zoom.getStep();
				minSteps = zoom.getMin() / zoom.getStep();
				currentStep = zoom.getValue() / zoom.getStep();
				stepSize = zoom.getStep();

				WebeecamActivity.sendAnalyticsEvent("Features","Zoom", null);
				selectedSettingText.setText(resources.getString(R.string.menu_zoom));
				break;
			case 15:

				// If zoom is not above its minimum, the method shows a toast and returns before
				// touching the seek bar, switch, highlight, mode or selectedControl, so the
				// previous control stays active.
				if (zoom.getValue() <= zoom.getMin()) {
					showToast("Perform zoom to use Pan");
					return;
				}

				maxSteps = pan.getMax()/ pan.getStep();
				minSteps = pan.getMin()/ pan.getStep();
				currentStep = pan.getValue()/ pan.getStep();
				stepSize = pan.getStep();

				selectedSettingText.setText(resources.getString(R.string.menu_pan));
				WebeecamActivity.sendAnalyticsEvent("Features","Pan", null);
				break;
			case 16:

				// Same zoom check as pan, with the same early return that leaves the previous
				// control untouched.
				if (zoom.getValue() <= zoom.getMin()) {
					showToast("Perform zoom to use Tilt");
					return;
				}				

				maxSteps = tilt.getMax()/ tilt.getStep();
				minSteps = tilt.getMin()/ tilt.getStep();
				currentStep = tilt.getValue()/ tilt.getStep();
				stepSize = tilt.getStep();

				selectedSettingText.setText(resources.getString(R.string.menu_tilt));
				WebeecamActivity.sendAnalyticsEvent("Features","Tilt", null);
				break;
			case 17:

				maxSteps = backlight.getMax() / backlight.getStep();
				minSteps = backlight.getMin() / backlight.getStep();
				currentStep = backlight.getValue() / backlight.getStep();
				stepSize = backlight.getStep();

				WebeecamActivity.sendAnalyticsEvent("Features","Backlight", null);
				selectedSettingText.setText(resources.getString(R.string.menu_backlight));
				break;
			case 18:

				// Reset hides the switch and the seek bar and asks for confirmation. The OK
				// handler receives this fragment, and no camera value changes here. The step
				// fields keep the previous control's values, so the hidden seek bar is set from
				// them.
				autoManualSwitch.setVisibility(View.INVISIBLE);
				selectedSettingText.setText("Reset");
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
				android.support.v7.app.AlertDialog alertDialog = builder.create();
				alertDialog.setTitle("Reset");
				alertDialog.setMessage("Do you want to reset the Camera Settings?");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ResetSettingsListener(this));
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new NoOpClickListener(this));

				alertDialog.show();
				enableControls = false;
				break;
		}

		// Controls are shown first and hidden again when the case disabled them. An unmatched code
		// leaves showSwitch false and reuses the last step range.
		setControlsVisible(true);

		if(!enableControls){
			setControlsVisible(false);
		}

		if(showSwitch){
			autoManualSwitch.setVisibility(View.VISIBLE);
		}
		else
			autoManualSwitch.setVisibility(View.INVISIBLE);


		// White balance, exposure and focus keep the auto/manual mode chosen above
		if(mode != 6 && mode != 11 && mode != 13)
			this.mode = mode;


		//Highlight icon
		adapter.highlightIcon(mode, getActivity().getResources().getColor(R.color.selectedIconHighlightColor),row);
		// Records the tapped code; pan and tilt reach this line only when zoom is above its
		// minimum.
		selectedControl = mode;

		// The seek bar counts steps from the minimum, so progress p stands for a control value of
		// (p + minSteps) * stepSize. Example: progress 64 with minSteps -64 and step 1 is value 0.
		settingSeekBar.setMax(maxSteps-minSteps);
		settingSeekBar.setProgress(currentStep-minSteps);

	}

	@Override
	public void onSettingChanged(int mode) {

	}


	/**
	 * Looks up the three auto controls by their localized menu strings and then rebuilds the grid.
	 * loadControls has to run first so buildControlList also sees the manual controls. A missing
	 * key gives null, so that control stays manual-only.
	 */
	public void applyControls(Map<String, CameraControl> availableControls){
		autoWhiteBalance = availableControls.get(getString(R.string.menu_auto_whitebalance));
		autoExposure = availableControls.get(getString(R.string.menu_auto_exposure));
		autoFocus = availableControls.get(getString(R.string.menu_auto_focus));
		buildControlList();
	}



	// Switches the current control between its auto and manual mode
	public void onAutoToggled(boolean status){
		// Reads the mode field, not the selected icon, and acts only on auto/manual pairs. A false
		// status in an auto mode (5, 10, 12) switches to manual, and a true status in a manual
		// mode (6, 11, 13) switches to auto. Any other combination, including a repeat of the
		// current state, does nothing.
		switch(mode){
			case 5:
				if(!status){
					setControlsVisible(true);
					autoWhiteBalanceEnabled = false;
					whiteBalanceSwitchOn = false;
					mode = 6;
					// Auto off is sent before the stored manual value, so the camera leaves auto
					// first and then takes the last manual setting. Clearing whiteBalanceSwitchOn
					// makes the next selection re-send auto on.
					listener.onControlChange(5, 0);
					listener.onControlChange(6, whiteBalance.getValue());
					selectedSettingText.setText(resources.getString(R.string.menu_whitebalance));
					WebeecamActivity.sendAnalyticsEvent("Features","White Balance mode switched to", "Manual");
				}
				break;
			case 6:
				if(status){
					setControlsVisible(false);
					autoWhiteBalanceEnabled = true;
					whiteBalanceSwitchOn = true;
					mode = 5;
					listener.onControlChange(5, 1);
					selectedSettingText.setText(resources.getString(R.string.menu_auto_whitebalance));
					WebeecamActivity.sendAnalyticsEvent("Features","White Balance mode switched to", "Auto");
				}
				break;
			case 10:
				if(!status){
					setControlsVisible(true);
					autoExposureEnabled = false;
					mode = 11;
					// Exposure sends 1 when leaving auto and 2 when entering it, while white
					// balance and focus use 0 and 1.
					listener.onControlChange(10, 1);
					listener.onControlChange(11, exposure.getValue());
					selectedSettingText.setText(resources.getString(R.string.menu_exposure));
					WebeecamActivity.sendAnalyticsEvent("Features","Expsoure mode switched to", "Manual");
				}
				break;
			case 11:
				if(status){
					setControlsVisible(false);
					autoExposureEnabled = true;
					mode = 10;
					listener.onControlChange(10, 2);
					selectedSettingText.setText(resources.getString(R.string.menu_auto_exposure));
					WebeecamActivity.sendAnalyticsEvent("Features","Expsoure mode switched to", "Auto");
				}
				break;
			case 12:
				if(!status){
					setControlsVisible(true);
					autoFocusEnabled = false;
					mode = 13;
					listener.onControlChange(12, 0);
					listener.onControlChange(13, focus.getValue());
					selectedSettingText.setText(resources.getString(R.string.menu_focus));
					WebeecamActivity.sendAnalyticsEvent("Features","Focus mode switched to", "Manual");
				}
				break;
			case 13:
				if(status){
					setControlsVisible(false);
					autoFocusEnabled = true;
					mode = 12;
					listener.onControlChange(12, 1);
					selectedSettingText.setText(resources.getString(R.string.menu_auto_focus));
					WebeecamActivity.sendAnalyticsEvent("Features","Focus mode switched to", "Auto");
				}
				break;
		}
	}


	/**
	 * Drops every control reference and restores the initial selection state and auto flags, so
	 * the next loadControls and applyControls pair behaves like a first build. It neither rebuilds
	 * the grid nor resets whiteBalanceSwitchOn or mode.
	 */
	public void resetControls(){
		brightness = null;
		contrast = null;
		saturation = null;
		hue = null;
		autoWhiteBalance = null;
		whiteBalance = null;
		gamma = null;
		gain = null;
		sharpness = null;
		autoExposure = null;
		exposure = null;
		autoFocus = null;
		focus = null;
		zoom = null;
		pan = null;
		tilt = null;
		backlight = null;

		selectedControl = -1;
		firstSelection = true;
		autoManualSwitch.setVisibility(View.INVISIBLE);

		autoFocusEnabled = true;
		autoExposureEnabled = true;
		autoWhiteBalanceEnabled = true;
	}

	/**
	 * Writes the value to the CameraControl for a manual code. Auto codes (5, 10, 12), reset (18),
	 * unknown codes and codes whose control is null have no effect.
	 */
	public void setControlValue(int mode, int value){
		switch (mode) {
			case 1:
				if (brightness != null)
					brightness.setValue(value);
				break;
			case 2:
				if (contrast != null)
					contrast.setValue(value);
				break;
			case 3:
				if (saturation != null)
					saturation.setValue(value);
				break;
			case 4:
				if (hue != null)
					hue.setValue(value);
				break;
			case 6:
				if (whiteBalance != null)
					whiteBalance.setValue(value);
				break;
			case 7:
				if (gamma != null)
					gamma.setValue(value);
				break;
			case 8:
				if (gain != null)
					gain.setValue(value);
				break;
			case 9:
				if (sharpness != null)
					sharpness.setValue(value);
				break;
			case 11:
				if (exposure != null)
					exposure.setValue(value);
				break;
			case 13:
				if (focus != null)
					focus.setValue(value);
				break;
			case 14:
				if (zoom != null)
					zoom.setValue(value);
				break;
			case 15:
				if (pan != null)
					pan.setValue(value);
				break;
			case 16:
				if (tilt != null)
					tilt.setValue(value);
				break;
			case 17:
				if (backlight != null)
					backlight.setValue(value);
				break;
		}
	}

	/**
	 * Looks up the manual controls by their localized menu strings. A missing key sets that field
	 * to null, which hides its icon and makes setControlValue skip it. This method does not
	 * rebuild the grid; applyControls does.
	 */
	public void loadControls(Map<String, CameraControl> availableControls){

		brightness = availableControls.get(getString(R.string.menu_brightness));
		contrast = availableControls.get(getString(R.string.menu_contrast));
		saturation = availableControls.get(getString(R.string.menu_saturation));
		hue = availableControls.get(getString(R.string.menu_hue));
		whiteBalance = availableControls.get(getString(R.string.menu_whitebalance));
		gamma = availableControls.get(getString(R.string.menu_gamma));
		gain = availableControls.get(getString(R.string.menu_gain));
		sharpness = availableControls.get(getString(R.string.menu_sharpness));
		exposure = availableControls.get(getString(R.string.menu_exposure));
		focus = availableControls.get(getString(R.string.menu_focus));
		zoom = availableControls.get(getString(R.string.menu_zoom));
		pan = availableControls.get(getString(R.string.menu_pan));
		tilt = availableControls.get(getString(R.string.menu_tilt));
		backlight = availableControls.get(getString(R.string.menu_backlight));

	}

	/**
	 * Toggles only the seek bar and its two step buttons. INVISIBLE keeps their layout space, so
	 * the buttons positioned relative to the seek bar stay in place.
	 */
	public void setControlsVisible(boolean status){
		int visibility = status ? View.VISIBLE :View.INVISIBLE;
		settingSeekBar.setVisibility(visibility);
		increaseButton.setVisibility(visibility);
		decreaseButton.setVisibility(visibility);				
	}

	/**
	 * Pushes each non-null control's default value through setControlValue. The auto controls are
	 * left alone and the seek bar is not moved, so it shows the new values only after the next
	 * onSettingsChanged.
	 */
	public void syncControlValues(){
		//Brightness Value
		if (brightness != null)
			setControlValue(1, brightness.getDefault());

		//Contrast Value
		if (contrast != null)
			setControlValue(2, contrast.getDefault());

		//Saturation Value
		if (saturation != null)
			setControlValue(3, saturation.getDefault());

		//Hue Value
		if (hue != null)
			setControlValue(4, hue.getDefault());

		//WhiteBalance Value
		if (whiteBalance != null)
			setControlValue(6, whiteBalance.getDefault());

		//Gamma Value
		if (gamma != null)
			setControlValue(7, gamma.getDefault());

		//Gain Value
		if (gain != null)
			setControlValue(8, gain.getDefault());

		//Sharpness Value
		if (sharpness != null)
			setControlValue(9, sharpness.getDefault());

		//Exposure Value
		if (exposure != null)
			setControlValue(11, exposure.getDefault());

		//Focus Value
		if (focus != null)
			setControlValue(13, focus.getDefault());

		//Zoom Value
		if (zoom != null)
			setControlValue(14, zoom.getDefault());

		//Pan Value
		if (pan != null)
			setControlValue(15, pan.getDefault());

		//Tilt Value
		if (tilt != null)
			setControlValue(16, tilt.getDefault());

		//Backlight Value
		if (backlight != null)
			setControlValue(17, backlight.getDefault());

	}

	/**
	 * Stores the activity only when it is a WebeecamActivity, but always requires SizeListener and
	 * throws ClassCastException after super.onAttach otherwise.
	 */
	@Override
	public void onAttach(Activity activity) {
		if(activity instanceof WebeecamActivity){
			this.activity = (WebeecamActivity) activity;
		}
		super.onAttach(activity);

		if(activity instanceof SizeListener){
			listener = (SizeListener) activity;
		}
		else{
			throw new ClassCastException();
		}
	}

	/**
	 * Inflates the panel and sets sizes and margins from AppConfig.scaleX and scaleFactor, so they
	 * scale with those factors. The seek bar sits centered below the switch, with the decrease and
	 * increase buttons placed left and right of it by view id.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){

		View rootView = inflater.inflate(R.layout.uvc_setting_view, container, false);
		settingSeekBar = (SeekBar) rootView.findViewById(R.id.settingSeekBar);
		increaseButton = (AppCompatImageButton) rootView.findViewById(R.id.increaseBtn);
		decreaseButton = (AppCompatImageButton) rootView.findViewById(R.id.decreaseBtn);

		infoButton = (AppCompatImageButton) rootView.findViewById(R.id.appInfo);
		titleText = (TextView) rootView.findViewById(R.id.cameraSettingText);
		titleText.setText("Camera Settings - ");
		titleText.setTextSize((float) (AppConfig.scaleX * 3.5));


		selectedSettingText = (TextView) rootView.findViewById(R.id.cameraSelectedSettingText);
		selectedSettingText.setText("");
		selectedSettingText.setTextSize((float) (AppConfig.scaleX * 3.0));

		autoManualSwitch = (SwitchButton) rootView.findViewById(R.id.autoManualSwitch);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);


		// Each listener object gets this fragment, so toggles, seek bar moves and step button
		// touches can reach its fields and methods.
		autoManualSwitch.setOnCheckedChangeListener(new AutoManualSwitchListener(this));

		infoButton.setOnClickListener(new AboutClickListener(this));


		//Setting the margin
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		gridParams.topMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 7.0);
		recyclerView.setLayoutParams(gridParams );

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.leftMargin  = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 4.0);
		titleParams.topMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor);
		titleText.setLayoutParams(titleParams);

		RelativeLayout.LayoutParams selectedTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		selectedTitleParams.topMargin  = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 1.3);
		selectedTitleParams.addRule(RelativeLayout.RIGHT_OF,titleText.getId());
		selectedSettingText.setLayoutParams(selectedTitleParams);


		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		infoParams.rightMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 4.0);
		infoParams.topMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor);
		infoButton.setLayoutParams(infoParams);

		// The width is 60 scaled units. The step buttons use half the seek bar's top margin.
		seekBarLayout = new RelativeLayout.LayoutParams((int) (AppConfig.scaleX * AppConfig.scaleFactor * 60.0), RelativeLayout.LayoutParams.WRAP_CONTENT);
		seekBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		seekBarLayout.addRule(RelativeLayout.BELOW,autoManualSwitch.getId());
		seekBarLayout.topMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 1.5);
		settingSeekBar.setLayoutParams(seekBarLayout);

		increaseLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		increaseLayout.addRule(RelativeLayout.RIGHT_OF,settingSeekBar.getId());
		increaseLayout.addRule(RelativeLayout.BELOW,autoManualSwitch.getId());
		increaseLayout.topMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 0.75);
		increaseButton.setLayoutParams(increaseLayout);

		decreaseLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		decreaseLayout.addRule(RelativeLayout.LEFT_OF,settingSeekBar.getId());
		decreaseLayout.addRule(RelativeLayout.BELOW,autoManualSwitch.getId());
		decreaseLayout.topMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 0.75);
		decreaseButton.setLayoutParams(decreaseLayout);

		settingSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

		increaseButton.setOnTouchListener(new UpTouchListener(this));
		decreaseButton.setOnTouchListener(new DownTouchListener(this));

		// Runs before resources is assigned; it needs only recyclerView, items and the activity
		// field set in onAttach.
		setupRecyclerView();

		// Assigned last; nothing earlier in this method reads it, but onSettingsChanged depends on
		// it.
		resources = getActivity().getResources();

		return rootView;

	}

}

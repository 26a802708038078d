/*
 * Presents a cart where the user picks any mix of three locked features, sees a running total, and
 * then starts a purchase or opens the full-version store page. One shared PurchaseClickListener
 * handles every button by reading and writing this activity's package-visible fields (the
 * selectedProducts mask, totalPrice, the prices and the buttons). Feature ownership lives in the
 * InAppPurchaseWrapper singleton. onCreate starts its setup if it is not done yet, onResume
 * registers a PurchaseStatusListener that refreshes the buttons, and onDestroy removes that
 * listener.
 */
package com.fenrenix.webeecamtrial.InAppPurchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;

import java.text.NumberFormat;

public class InAppPurchase extends Activity {
	AppCompatImageButton licenseModeButton;
	AppCompatImageButton annotationButton;
	AppCompatImageButton pipButton;

	private TextView headText;
	TextView totalProductPrice;

	private AppCompatImageButton fullVersionButton;
	public TextView buyNowButton;

	/**
	 * Per-feature prices added to or taken from totalPrice as items are toggled; with all three at
	 * 3.00, selecting two items gives 6.00.
	 */
	double licensedModePrice = 3.00;
	double annotationPrice = 3.00;
	double pipPrice = 3.00;
	public double totalPrice =0.00;
	NumberFormat priceFormat = NumberFormat.getInstance();

	/**
	 * Bit mask of the current selection: 1 is licensed mode, 2 annotation, 4 PIP, so 5 means
	 * licensed mode plus PIP. Buy Now launches the product matching this value, so it must stay
	 * within 0..7.
	 */
	public byte selectedProducts=0;

	/**
	 * One instance serves all five buttons and tells them apart by view id.
	 */
	private final View.OnClickListener clickListener = new PurchaseClickListener(this);

	final void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	final void logDebug(String msg) {
		Log.d("InAppPurchase", msg);
	}
	/**
	 * Sets each product button from the wrapper's stored state. An owned feature gets its unlocked
	 * image and is disabled so it cannot be picked again; otherwise the plain image shows and
	 * clicks are allowed. This also wipes any selected-state images left by the cart.
	 */
	private void updateButtons(){
		if(InAppPurchaseWrapper.getInstance(this).isFeatureEnabled(WebeecamActivity.TrialFeature.FEATURE_PIP)){
			pipButton.setImageResource(R.drawable.pipmode_btn_unlocked);
			pipButton.setEnabled(false);
		}else{
			pipButton.setImageResource(R.drawable.pipmode_btn);
			pipButton.setEnabled(true);
		}
		if(InAppPurchaseWrapper.getInstance(this).isFeatureEnabled(WebeecamActivity.TrialFeature.FEATURE_ANNOTATION)){
			annotationButton.setImageResource(R.drawable.annotationmode_unlocked);
			annotationButton.setEnabled(false);
		}else{
			annotationButton.setImageResource(R.drawable.annotationmode_btn);
			annotationButton.setEnabled(true);
		}
		if(InAppPurchaseWrapper.getInstance(this).isFeatureEnabled(WebeecamActivity.TrialFeature.FEATURE_LICENSED_MODE)){
			licenseModeButton.setImageResource(R.drawable.licensedmode_unlocked);
			licenseModeButton.setEnabled(false);
		}else{
			licenseModeButton.setImageResource(R.drawable.licensedmode_btn);
			licenseModeButton.setEnabled(true);
		}
	}
	/**
	 * Returns true as soon as any network known to the system is CONNECTED, and false when none is
	 * or the service is unavailable. The click listener checks it before opening the store or
	 * starting a purchase.
	 */
	public boolean isInternetConnected(){
		ConnectivityManager connectivityMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityMgr!=null){
			android.net.NetworkInfo[] netInfo = connectivityMgr.getAllNetworkInfo();
			if (netInfo != null) 
			{
				for (int i = 0; i < netInfo.length; i++) 
				{
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) 
					{
						Log.e("InAppPurchase","internet connection is Enabled");
						return true;
					}
				}
			}
		}
		Log.e("InAppPurchase","internet connection is Disabled");

		return false;
	}
	/**
	 * Empties the cart after a feature changes, so the mask and total cannot still count a product
	 * that was just unlocked.
	 */
	protected void resetSelection(){
		totalPrice =0.00;
		selectedProducts=0;
		updateButtons();
		totalProductPrice.setText("");
	}
	@Override
	public void finish() {
		super.finish();
		Log.d("InAppPurchase","finish");
		overridePendingTransition(R.anim.slide_down,R.anim.slide_up);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (!InAppPurchaseWrapper.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			logDebug("onActivityResult handled by IABUtil.");
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d("InAppPurchase","onBackPressed");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.in_app_purchase);
		getWindow().getAttributes().width = (int) (AppConfig.scaleX*AppConfig.scaleFactor*110.0);
		getWindow().getAttributes().height = (int) (AppConfig.scaleX*AppConfig.scaleFactor*55.0);
		this.setFinishOnTouchOutside(true);

		headText = (TextView)findViewById(R.id.cartHeadText);
		totalProductPrice = (TextView)findViewById(R.id.totalProductPrice);
		licenseModeButton = (AppCompatImageButton)findViewById(R.id.licenseModeBtn);
		annotationButton = (AppCompatImageButton)findViewById(R.id.annotationProductBtn);
		pipButton = (AppCompatImageButton)findViewById(R.id.pipProductBtn);
		fullVersionButton = (AppCompatImageButton)findViewById(R.id.fullVersionProductBtn);
		buyNowButton = (TextView)findViewById(R.id.buyNowBtn);

		headText.setTextSize((int) ( 4.5*AppConfig.scaleX));
		totalProductPrice.setTextSize((int) (AppConfig.scaleX * 4.0));
		buyNowButton.setTextSize((int) (AppConfig.scaleX * 3.0));

		licenseModeButton.setOnClickListener(clickListener);
		annotationButton.setOnClickListener(clickListener);
		pipButton.setOnClickListener(clickListener);
		fullVersionButton.setOnClickListener(clickListener);
		buyNowButton.setOnClickListener(clickListener);

		Log.d("InAppPurchase","on Create");

		// Setup is started only when the wrapper has not finished it already.
		if(!InAppPurchaseWrapper.getInstance(this).isSetupDone())
			InAppPurchaseWrapper.getInstance(this).startSetup();

		// Forces two decimals, so a total of 3 shows as 3.00.
		priceFormat.setMinimumFractionDigits(2);

		updateButtons();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("InAppPurchase","onDestroy");
		// Detaches the status listener so the wrapper stops calling into this destroyed activity.
		InAppPurchaseWrapper.getInstance(this).setExternalFeatureListener(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		logDebug("onResume");
		// Buy Now disables itself when tapped; enabling it here lets the user try again after
		// coming back from the purchase flow.
		buyNowButton.setEnabled(true);
		InAppPurchaseWrapper.getInstance(this).setExternalFeatureListener(new PurchaseStatusListener(this));
	}
}

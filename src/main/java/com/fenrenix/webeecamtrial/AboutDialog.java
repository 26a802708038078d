package com.fenrenix.webeecamtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class AboutDialog extends AlertDialog{
	
	private TextView sdkVersionText, appVersionText;
	
	public AboutDialog(Context context){
		super(context);
	}
	
	public void setSdkVersion(String sdk){
		sdkVersionText.setText("SDK : " + sdk);
		appVersionText.setText("APP : " + "2.1.6");
	}
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().getAttributes().windowAnimations = R.style.AboutScreenDialogTheme; 
        setContentView(R.layout.about_popup);
        // The window size grows with scaleFactor times scaleX: with 2.0 and 3.0 the width is 600
        // pixels and the height 300.
        getWindow().getAttributes().width = (int) ((AppConfig.scaleFactor * AppConfig.scaleX) * 100);
		getWindow().getAttributes().height = (int) ((AppConfig.scaleFactor * AppConfig.scaleX) * 50);
        
        sdkVersionText = (TextView) findViewById(R.id.SDKVersion);
        appVersionText = (TextView) findViewById(R.id.APPVersion);
        TextView tradeMark = (TextView) findViewById(R.id.tradeMarkTextView);
        TextView copyRight = (TextView) findViewById(R.id.copyRightTextView);
        TextView privacy = (TextView) findViewById(R.id.privacyPolicy);
        // Without LinkMovementMethod, the anchor from Html.fromHtml is drawn but does not respond
        // to taps.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.setText(Html.fromHtml("<a href='http://www.vendor.example/Privacy-Policy.asp'>Privacy</a>"));
        
        // Text size is 2.5 × scaleX truncated to an int, so scaleX 3.0 gives 7; all five labels
        // get the same size.
        sdkVersionText.setTextSize((int)(2.5*AppConfig.scaleX));
        appVersionText.setTextSize((int)(2.5*AppConfig.scaleX));
        tradeMark.setTextSize((int)(2.5*AppConfig.scaleX));
        copyRight.setTextSize((int)(2.5*AppConfig.scaleX));
        privacy.setTextSize((int)(2.5*AppConfig.scaleX));
    }
}

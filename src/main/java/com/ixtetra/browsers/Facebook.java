/*
 * Shows a web page inside a portrait-only WebView, with a localized header and back-button image.
 * The address is the "FaceUrl" entry of Globals.Content. BrowserWebViewClient loads every followed
 * link in the same WebView, so the back key can walk its history. runDialog rebuilds the spinner
 * dialog held in pDialog at each page start, and it is dismissed when a page finishes or fails or
 * the activity pauses or stops.
 */
package com.ixtetra.browsers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetra.player.english.Globals;

import org.dralelio.player.english.R;

public class Facebook extends Activity{
	WebView Browser;

    int progress;
    Runnable progressThread, showProgress;
	String pleasewait;
	// Facebook page url
	String facebookUrl = "http://m.facebook.com/profile.php?r93e01f73&id=10000000000&v=feed&refid=0";
	Button BackButton;
	private ProgressDialog pDialog;
	String process;
	String dralelio;
	TextView textHeader;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle bun) {
		
		super.onCreate(bun);
		setContentView(R.layout.facebook);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		process = Globals.Content.get("processing");
		dralelio =Globals.Content.get("bbnTite");
		Button backButton = (Button) findViewById(R.id.btn_back_list);
        textHeader = (TextView) findViewById(R.id.headerText);
		
        int iVal = Globals.LanguageSelectionNumber;
	    pleasewait = Globals.Content.get("pleasewait");
	    	
	    	// A LanguageSelectionNumber that matches no case leaves the button's layout
	    	// background.
	    	switch(iVal)
			{
				case Globals.ENGLISH: backButton.setBackgroundResource(R.drawable.back_button);
					break;
				case Globals.SPANISH: backButton.setBackgroundResource(R.drawable.back_button_sp);
					break;
				case Globals.PORTUGUESE: backButton.setBackgroundResource(R.drawable.back_button_po);
					break;
				case Globals.SIMPLIFIEDCHINESE: backButton.setBackgroundResource(R.drawable.back_button_sch);
					break;
				case Globals.TRADITIONALCHINESE: backButton.setBackgroundResource(R.drawable.back_button_cht);
					break;
				case Globals.JAPNESE: backButton.setBackgroundResource(R.drawable.back_button_jp);
					break;
				case Globals.KOREAN: backButton.setBackgroundResource(R.drawable.back_button_kor);
					break;
				case Globals.GERMAN: backButton.setBackgroundResource(R.drawable.back_button_ge);
					break;
				case Globals.RUSSIAN: backButton.setBackgroundResource(R.drawable.back_button_ru);
					break;
			}
		
		textHeader.setText(Globals.Content.get("facebook"));
		// The initial value of facebookUrl is always overwritten here with the address for the
		// selected language, before anything is loaded.
		facebookUrl =Globals.Content.get("FaceUrl");
       
		 // Only ACTION_UP shows the processing dialog and finishes; returning true consumes every
		 // event, so a touch that ends in ACTION_CANCEL does nothing.
		 backButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						pDialog = ProgressDialog.show(Facebook.this, dralelio, process+"...");
						Facebook.this.finish();
					}
					
					return true;
				}
         });
       
       
		
        // Render Browser.
        Browser = (WebView) findViewById(R.id.WebEngine);
        // loadUrl returns at once and the page loads asynchronously, so the client set below still
        // receives this page's callbacks, which run on this thread after onCreate returns.
        Browser.loadUrl(facebookUrl);
        Browser.getSettings().setJavaScriptEnabled(true);
        // Set web view client
        Browser.setWebViewClient(new BrowserWebViewClient());
        
	}
	
	// Program to enable back and forward button on page 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // While the WebView has history, back steps one page and is consumed; on the first page
	    // the key goes to the default Activity handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && Browser.canGoBack()) {
	    	Browser.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	private class BrowserWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            Browser.loadUrl(url);
            return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// Each page start dismisses the dialog still showing, then builds a new one in pDialog.
			runDialog();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(pDialog != null){
				pDialog.dismiss();
        	}
		}
		
		@Override
        public void onLoadResource(WebView view, String url) {

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			 if(pDialog != null){
	        		pDialog.dismiss();
	        	}

		}
		
		
	}
	
	// Inner progress Dialog 
	private void runDialog(){
		
		// Controling srogress bar
		
		showProgress = new Runnable() {

			public void run() {

				if(pDialog != null && !pDialog.isShowing()){
					pDialog.show();
				}
			}
        };

        progressThread = new Runnable() {

			// Maps the progress field onto the dialog: 1 to 4 shows it, 100 dismisses it, and any
			// other value is written as its progress. For example, 3 shows the dialog and then
			// sets progress 3, because the 100 check is separate.
			public void run() {
				if(progress > 0 && progress < 5)
				{
					if(pDialog != null){
						pDialog.show();
					}
				}
				
				if(progress == 100){
					// cancel dialog
					if(pDialog != null){
						pDialog.dismiss();
					}
				}
				else{
					// update dialog
					if(pDialog != null){
						pDialog.setProgress(progress);
					}
				}
			}
		};


		try {
			// Dismissing first keeps a single spinner when a new page starts before the last one
			// finished, as on a redirect, because pDialog is replaced next and the old dialog
			// could no longer be reached.
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			pDialog = new ProgressDialog(Facebook.this);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setProgress(0);
			pDialog.setMessage(pleasewait+"...");
			// The back key can close the spinner, and the empty cancel listener lets loading go
			// on.
			pDialog.setCancelable(true);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				
				public void onCancel(DialogInterface dialog) {
				}
			});
			pDialog.show();
		} 
		catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	// program to dissmiss the dialog when te application is paused 
	
	@Override
	protected void onPause() {
		super.onPause();
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
		}
	}
	//program to dissmiss the dialog box when on stop 
	
	
	@Override
	protected void onStop() {
		super.onStop();
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
		}
	}
	
}

/*
 * Shows a web page in a portrait-only WebView, loading the "programUrl" entry of Globals.Content.
 * onCreate starts the load and then shows one processing dialog, which BrowserWebViewClient
 * dismisses when a page finishes or fails. Followed links load in the same WebView, and the back
 * key walks its history. The back button is localized the same way as the header text, and onPause
 * and onStop also dismiss the dialog.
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

public class Programming extends Activity {

	WebView Browser;

    int progress;
    Runnable progressThread, showProgress;
	Button BackButton;
	private ProgressDialog pDialog;
	String pleasewait;
	String process;
	String dralelio;
	TextView textHeader;
	/**
	 * onCreate replaces this with the localized address before anything loads.
	 */
	String programUrl = "http://www.radio-station.example/wcm4/english/tabid/3537/Default.aspx";
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle bun) {
		
		super.onCreate(bun);
		setContentView(R.layout.programming);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Button backButton = (Button) findViewById(R.id.btn_back_list);
        textHeader = (TextView) findViewById(R.id.headerText);
	    pleasewait = Globals.Content.get("pleasewait");
	    process= Globals.Content.get("processing");
		 dralelio =Globals.Content.get("bbnTite");
		 int iVal = Globals.LanguageSelectionNumber;
		
		// A selection number that matches no case keeps the layout background.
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
		textHeader.setText(Globals.Content.get("programs"));
		programUrl = Globals.Content.get("programUrl");
		// back button listner
		 backButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						pDialog = ProgressDialog.show(Programming.this, dralelio, process+"...");
						Programming.this.finish();
					}
					
					return true;
				}
           });
		// Render Http Web Adress
        Browser = (WebView) findViewById(R.id.WebEngine);
        // The load is asynchronous and its callbacks run on this thread only after onCreate
        // returns. So the dialog shown at the end of onCreate is already up when onPageFinished
        // dismisses it, and the client set below still gets this page's callbacks.
        Browser.loadUrl(programUrl);
        Browser.getSettings().setJavaScriptEnabled(true);
        // Set web view client Listner
        Browser.setWebViewClient(new BrowserWebViewClient());
        
        // Only the first load gets this dialog: onPageStarted here just logs, so later links load
        // without a spinner.
        pDialog = ProgressDialog.show(Programming.this, dralelio, process+"...");
        
	}
	
	// Program to enable back and forward button on page 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back steps through WebView history and is consumed; on the first page it falls to the
	    // default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && Browser.canGoBack()) {
	    	Browser.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	// Browser web client
	private class BrowserWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // Every followed link, other sites included, stays in this WebView.
            Browser.loadUrl(url);
            return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
		System.out.println("onPageStarted()...");
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// The isShowing check makes later page finishes do nothing once the first dialog is
			// gone.
			if(pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
        	}
			System.out.println("onPageFinished()...");
		}
		
		@Override
        public void onLoadResource(WebView view, String url) {
			
			
			System.out.println("onLoadResource()...");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			 // A failed load dismisses the dialog, so an unreachable address does not leave it up.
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

			public void run() {
				// 1 to 4 shows the dialog, 100 dismisses it, and any other value is set as its
				// progress; for example, 3 shows it and then sets progress 3.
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
			pDialog = new ProgressDialog(Programming.this);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setProgress(0);
			pDialog.setMessage(pleasewait+"...");
			// The back key can close the spinner, and the empty listener lets the load go on.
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
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from outliving the window when the user leaves
		// during a load.
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
		}
	}
}

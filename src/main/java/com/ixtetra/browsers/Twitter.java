/*
 * Shows a localized page in a portrait WebView, with JavaScript and DOM storage on and the start
 * address taken from the "TwitterUrl" entry of Globals.Content. onCreate sets the back-button
 * drawable and header from the shared Globals state and then loads the page. BrowserWebViewClient
 * keeps links in this WebView and opens a progress dialog through runDialog on each page start;
 * the dialog is dismissed when the page finishes or errors. The pDialog field is shared by the
 * client, the back button and onPause/onStop, which close it when the activity leaves the screen.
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

public class Twitter extends Activity {
	Button BackButton;
	WebView Browser;
	/**
	 * Set in onCreate from Globals.Content and loaded once; later pages come from links handled by
	 * the client.
	 */
	String twitterUrl;
	/**
	 * dralelio titles the back-button dialog, process is its message, and pleasewait is the
	 * page-load message.
	 */
	String dralelio,pleasewait,process;
	/**
	 * The single dialog slot; runDialog, the back button, the client callbacks and the lifecycle
	 * methods all read or replace it.
	 */
	private ProgressDialog pDialog;
	/**
	 * Read only by progressThread: 100 dismisses, and any other value is set as the dialog's
	 * progress.
	 */
	int progress;
	Runnable showProgress;
	Runnable progressThread;
	TextView textHeader;
	

	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getIntent().getIntExtra("LangugeSelectorPosistion", 0);
		Button b = (Button)findViewById(R.id.btn_back_list);
	 	textHeader=(TextView)findViewById(R.id.headerText);

		process=Globals.Content.get("processing");

		dralelio=Globals.Content.get("bbnTite");

		
		// Selects the localized back-button drawable; any value outside the listed constants
		// leaves the layout's background.
		int index=Globals.LanguageSelectionNumber;
		
		pleasewait = Globals.Content.get("pleasewait");
		switch (index) {
		case Globals.ENGLISH:
			b.setBackgroundResource(R.drawable.back_button);
			break;
		case Globals.SPANISH:
        	b.setBackgroundResource(R.drawable.back_button_sp);

			break;
		case Globals.PORTUGUESE:
        	b.setBackgroundResource(R.drawable.back_button_po);

			break;
		case Globals.SIMPLIFIEDCHINESE:
        	b.setBackgroundResource(R.drawable.back_button_sch);

			break;
		case Globals.TRADITIONALCHINESE:
        	b.setBackgroundResource(R.drawable.back_button_cht);

			break;
		case Globals.JAPNESE:
        	b.setBackgroundResource(R.drawable.back_button_jp);

			break;
		case Globals.KOREAN:
        	b.setBackgroundResource(R.drawable.back_button_kor);

			break;
		case Globals.GERMAN:
        	b.setBackgroundResource(R.drawable.back_button_ge);

			break;
		case Globals.RUSSIAN:
        	b.setBackgroundResource(R.drawable.back_button_ru);

			break;
		default:
			break;
		}
     	 textHeader.setText(Globals.Content.get("Twitter"));
		
		twitterUrl= Globals.Content.get("TwitterUrl");
		
		// Every touch is consumed by returning true. Only ACTION_UP acts, showing a dialog with
		// dralelio and process and then finishing the activity.
		b.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	
		             pDialog = ProgressDialog.show(Twitter.this, dralelio,process+"...");
		             finish();
		        }
		        
		        return true;
			}
		});

		Browser = (WebView) findViewById(R.id.WebEngine);
		Browser.loadUrl(twitterUrl);
		Browser.getSettings().setJavaScriptEnabled(true);
        // The client must be in place for link clicks to stay in this view and for page events to
        // show and hide the dialog.
        Browser.setWebViewClient(new BrowserWebViewClient());
     
        // DOM storage is enabled in addition to JavaScript.
        Browser.getSettings().setDomStorageEnabled(true);

	}

	/**
	 * Back is consumed by the WebView while it has history, so each press steps back one page; on
	 * the first page, and for any other key, the default handling runs, which for Back closes the
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true;
    		if (keyCode == KeyEvent.KEYCODE_BACK && Browser.canGoBack()) {
    			Browser.goBack();
    		} else {
    	        result = super.onKeyDown(keyCode, event);
    		}
	    return result;
	}	

	private class BrowserWebViewClient extends WebViewClient {		

		/**
		 * Loading the URL here and returning true keeps every link in this WebView; the new load
		 * fires onPageStarted again and so opens a new dialog.
		 */
		@Override
 		public boolean shouldOverrideUrlLoading(WebView  webview,String url ) 		
 		{	Browser.loadUrl(url);		
 		 	return true; 		
 		}
		
           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {
               // Each page start, including redirects, dismisses the dialog still showing, then
               // builds a new one in pDialog.
               runDialog();
               System.out.println("onPageStarted()...");
           }

           @Override
           public void onPageFinished(WebView view, String url) {
               // Null only before the first dialog is created by runDialog or the back button.
               if(pDialog !=null)
                   pDialog.dismiss();
               System.out.println("onPageFinished()...");
           }

           @Override
           public void onLoadResource(WebView view, String url) {
               System.out.println("onLoadResource()...");
           }

           @Override
           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               // An error also dismisses the dialog, so a load that fails does not leave the
               // spinner up.
               super.onReceivedError(view, errorCode, description, failingUrl);
               if(pDialog !=null)
                   pDialog.dismiss();
           }

           
       }
           /**
            * Creates the two progress Runnables, then swaps pDialog for a new spinner dialog and
            * shows it at once.
            */
           private void runDialog() {
               showProgress = new Runnable() {
                       public void run() {
                               if(pDialog !=null && !pDialog.isShowing()) {
                                       pDialog.show();
                               }
                       }
               };
               progressThread = new Runnable() {
                       public void run() {
                               // Example: progress 2 shows the dialog and then sets progress to 2;
                               // progress 100 only dismisses; progress 0 just sets 0.
                               if(progress > 0 && progress < 5 && pDialog != null) {
                                       pDialog.show();
                               }
                               // if we are now 100 percent, hide it
                               if(progress == 100) {
                                       if(pDialog != null) {
                                               pDialog.dismiss();
                                       }
                               }
                               // else update progress
                               else if (pDialog != null){
                                       pDialog.setProgress(progress);
                               }
                       }
               };
               try
               {
                       // Dismissed before the field is overwritten; once replaced, the old dialog
                       // has no reference left to close it.
                       if (pDialog != null && pDialog.isShowing())
                               pDialog.dismiss();
                       pDialog = new ProgressDialog(Twitter.this);
                       pDialog.setMax(100);
                       pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                       pDialog.setProgress(0);
                       pDialog.setMessage(pleasewait+"...");
                       // Cancelable, so Back closes the spinner; the cancel listener is empty, so
                       // loading continues underneath.
                       pDialog.setCancelable(true);
                       pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                               @Override
                               public void onCancel(DialogInterface arg0) {
                               }

                       });

                       pDialog.show();


               }
               catch(Exception ex)
               {
                       // If building or showing the dialog throws, for example because the
                       // activity's window is already gone, the activity closes.
                       ex.printStackTrace();
                       finish();

               }

       }
           

           @Override
           protected void onPause() {
               super.onPause();
               // Closes a showing dialog when the activity leaves the foreground, so it does not
               // outlive the window.
               if (pDialog != null && pDialog.isShowing()) {
                   pDialog.dismiss();    
               }        
           }

           @Override
           protected void onStop() {
               super.onStop();
               // Checked again on stop for a dialog shown after onPause.
               if (pDialog != null && pDialog.isShowing()) {
                   pDialog.dismiss();    
               }        
           }

}

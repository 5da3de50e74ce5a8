/*
 * Shows a localized web page in a portrait WebView, with a back button and a header taken from the
 * shared Globals state. onCreate reads its strings from Globals.Content and picks the back-button
 * drawable from Globals.LanguageSelectionNumber. It then loads the page and hands navigation to
 * BrowserWebViewClient. That client keeps every link inside this WebView and opens a progress
 * dialog through runDialog when a page starts; the dialog is dismissed when the page finishes or
 * fails. The single pDialog field is shared by the client, the back button and onPause/onStop,
 * which close it when the activity leaves the screen.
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

public class Stations extends Activity {
	Button BackButton;
	WebView Browser;
	/**
	 * Replaced in onCreate by the "stationeUrl" entry of Globals.Content before the first load, so
	 * this literal holds only until then.
	 */
	String stationsUrl = "http://www.station-radio.example/wcm4/english/tabid/3536/Default.aspx";
	/**
	 * Localized strings filled in onCreate: dralelio titles the back-button dialog, pleasewait is
	 * the page-load message and process is the back-button message.
	 */
	String dralelio,pleasewait,process;
	/**
	 * The one dialog slot used by runDialog, the client callbacks, the back button and the
	 * lifecycle methods; each new assignment replaces the reference to the previous dialog.
	 */
	private ProgressDialog pDialog;
	/**
	 * Read only by progressThread, where 100 means dismiss and any other value is pushed into the
	 * dialog.
	 */
	int progress;
	Runnable showProgress;
	Runnable progressThread;
	TextView textHeader;
	

	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stations);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Button b = (Button)findViewById(R.id.btn_back_list);
		textHeader=(TextView)findViewById(R.id.headerText);

		// The selected language picks the back-button drawable; a value matching no case leaves
		// the button's background as the layout set it.
		int i = Globals.LanguageSelectionNumber;
		
		pleasewait = Globals.Content.get("pleasewait");
        switch (i) {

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
    	textHeader.setText(Globals.Content.get("stations"));
		
		stationsUrl= Globals.Content.get("stationeUrl");
		process=Globals.Content.get("processing");

		dralelio=Globals.Content.get("bbnTite");

		
		// Returning true consumes every touch event on the button. Only ACTION_UP acts, showing a
		// dialog and then closing the activity; ACTION_DOWN is accepted but does nothing.
		b.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	
		             pDialog = ProgressDialog.show(Stations.this, dralelio,process+"...");
		             finish();
		        }
		        
		        return true;
			}
		});

		Browser = (WebView) findViewById(R.id.WebEngine);
		Browser.loadUrl(stationsUrl);
		Browser.getSettings().setJavaScriptEnabled(true);
        // The client routes link clicks and page events through BrowserWebViewClient, so
        // navigation stays in this view and drives the progress dialog.
        Browser.setWebViewClient(new BrowserWebViewClient());

	}

	/**
	 * Back with WebView history steps back one page and returns true, consuming the key. Any other
	 * key, or Back on the first page, goes to the default handling, which for Back closes the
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
		 * Loading the URL in the same WebView and returning true keeps navigation in the app; the
		 * new load fires onPageStarted again, so every link click gets its own dialog.
		 */
		@Override
 		public boolean shouldOverrideUrlLoading(WebView  webview,String url ) 		
 		{	Browser.loadUrl(url);		
 		 	return true; 		
 		}
		
           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {
               // Each page start dismisses the dialog still showing, then builds a new one in
               // pDialog.
               runDialog();
               System.out.println("onPageStarted()...");
           }

           @Override
           public void onPageFinished(WebView view, String url) {
               // pDialog stays null until runDialog or the back button first assigns it, hence the
               // check.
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
               // A failed load also closes the dialog, so a spinner is not left over a page that
               // will never finish.
               super.onReceivedError(view, errorCode, description, failingUrl);
               if(pDialog !=null)
                   pDialog.dismiss();
           }

           
       }
           /**
            * Builds two Runnables into fields, then replaces pDialog with a fresh spinner dialog
            * and shows it.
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
                               // Example: progress 3 shows the dialog and then sets progress to 3;
                               // progress 100 skips the first branch and only dismisses.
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
            	   // The old dialog is dismissed before its reference is overwritten, because
            	   // afterwards no field points to it and nothing could close it.
            	   if (pDialog != null && pDialog.isShowing())
                               pDialog.dismiss();
            	   pDialog = new ProgressDialog(Stations.this);
                       pDialog.setMax(100);
                       pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                       pDialog.setProgress(0);
                       pDialog.setMessage(pleasewait+"...");
                       // Cancelable, so the Back key can close the spinner; the empty cancel
                       // listener means the page keeps loading.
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
                       // Any failure while building or showing the dialog, for example when the
                       // activity's window is no longer valid, closes the whole activity.
                       ex.printStackTrace();
                       finish();

               }

       }
           

           @Override
           protected void onPause() {
               super.onPause();
               // Leaving the foreground closes a showing dialog so it does not outlive the visible
               // activity.
               if (pDialog != null && pDialog.isShowing()) {
                   pDialog.dismiss();    
               }        
           }

           @Override
           protected void onStop() {
               super.onStop();
               // The same check runs again on stop, covering a dialog shown after onPause.
               if (pDialog != null && pDialog.isShowing()) {
                   pDialog.dismiss();    
               }        
           }

}

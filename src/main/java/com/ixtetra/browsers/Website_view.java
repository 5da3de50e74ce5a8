/*
 * Shows a fixed web address in a portrait WebView, with JavaScript enabled, a localized back
 * button and a header taken from the shared Globals state. onCreate reads its strings from
 * Globals.Content and chooses the button drawable from Globals.LanguageSelectionNumber before
 * loading the page. BrowserWebViewClient keeps links in this WebView, calls runDialog on each page
 * start and dismisses the dialog on finish or error. pDialog is shared by those callbacks, the
 * back button and onPause/onStop. The dialog here cannot be cancelled by the user.
 */
package com.ixtetra.browsers;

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

public class Website_view extends Activity {
	WebView Browser;
	/**
	 * Loaded as given; onCreate does not replace it from Globals.Content.
	 */
	String websiteUrl="http://www.station-radio.example";
	/**
	 * dralelio titles the back-button dialog and also fills the header; process is that dialog's
	 * message and pleasewait the page-load message.
	 */
	String dralelio,pleasewait,process;
	/**
	 * The single dialog slot, replaced by runDialog and the back button and closed by the client
	 * callbacks and the lifecycle methods.
	 */
	private ProgressDialog pDialog;
	int progress;
	TextView textHeader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website_view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		int i = Globals.LanguageSelectionNumber;
		Button b = (Button)findViewById(R.id.btn_back_list);
    	textHeader=(TextView)findViewById(R.id.headerText);
		pleasewait = Globals.Content.get("pleasewait");
		process=Globals.Content.get("processing");

		dralelio=Globals.Content.get("bbnTite");

      	// The language number picks the back-button drawable; a value outside the listed cases
      	// keeps the layout's background.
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
    	
    	
    	// The header uses the same "bbnTite" entry as the back-button dialog title.
    	textHeader.setText(Globals.Content.get("bbnTite"));
     	
		// Returning true consumes every touch. Only ACTION_UP acts: it shows a dialog and then
		// finishes the activity.
		b.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	
		             pDialog = ProgressDialog.show(Website_view.this, dralelio,process+"...");
		             finish();
		        }
		        
		        return true;
			}
		});

		
	     Browser = (WebView) findViewById(R.id.webview);

	     Browser.loadUrl(websiteUrl);
	     Browser.getSettings().setJavaScriptEnabled(true);
	     // The client keeps link navigation in this view and ties page loading to the dialog.
	     Browser.setWebViewClient(new BrowserWebViewClient());
	     

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true;
    		if (keyCode == KeyEvent.KEYCODE_BACK && Browser.canGoBack()) {
    			Browser.goBack();
                finish();
    		} else {
    	        // Without WebView history, or for any other key, the default handling runs, which
    	        // for Back closes the activity.
    	        result = super.onKeyDown(keyCode, event);
    		}
	    return result;
	}	
	
   
           /**
            * Replaces pDialog with a new spinner dialog carrying the pleasewait message and shows
            * it.
            */
           private void runDialog() {
               try
               {
                       // The old dialog is dismissed first, because after the reassignment nothing
                       // refers to it.
                       if (pDialog != null && pDialog.isShowing())
                               pDialog.dismiss();
                       pDialog = new ProgressDialog(Website_view.this);
                       pDialog.setMax(100);
                       pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                       pDialog.setProgress(0);

                       pDialog.setMessage(pleasewait+"...");
                       // Not cancelable, so Back cannot close the spinner; only page finish, a
                       // load error, onPause/onStop or the next runDialog call dismisses it, and
                       // the empty cancel listener is never reached.
                       pDialog.setCancelable(false);
                       pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                               @Override
                               public void onCancel(DialogInterface arg0) {
                               }

                       });
                       pDialog.show();


               }
               catch(Exception ex)
               {
                       // A failure while creating or showing the dialog, for example when the
                       // window is no longer valid, closes the activity.
                       ex.printStackTrace();
                       finish();

               }

       }
           

           @Override
           protected void onPause() {
               super.onPause();
               // Closes a showing dialog when the activity leaves the foreground; because the
               // dialog cannot be cancelled, this is one of its few exits.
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
           private class BrowserWebViewClient extends WebViewClient {
      			

   		/**
   		 * Loading in the same WebView and returning true keeps links in the app, and the new load
   		 * triggers onPageStarted and a new dialog.
   		 */
   		@Override
    		public boolean shouldOverrideUrlLoading(WebView  webview,String url ) 		
    		{	Browser.loadUrl(url);		
    		 	return true; 		
    		}
   		
              @Override
              public void onPageStarted(WebView view, String url, Bitmap favicon) {
                  // Each page start dismisses the dialog still showing, then creates a new one in
                  // runDialog.
                  runDialog();
                  System.out.println("onPageStarted()...");
              }

              @Override
              public void onPageFinished(WebView view, String url) {
                  // pDialog is null only before runDialog or the back button first sets it.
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
                  // Errors dismiss the dialog too; otherwise the uncancellable spinner would stay
                  // over a failed load.
                  super.onReceivedError(view, errorCode, description, failingUrl);
                  if(pDialog !=null)
                      pDialog.dismiss();
              }

              
          }

}

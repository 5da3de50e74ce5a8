/*
 * Shows the Bible Institute screen and hands its web address to another app. onCreate fills the
 * header and strings from Globals.Content and picks a back-button image for the selected language.
 * It then starts an ACTION_VIEW intent for the "biUrl" entry and finishes at once. onStart reloads
 * the header and URL strings, and onPause and onStop dismiss any progress dialog the back button
 * left showing.
 */
package com.ixtetra.browsers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetra.player.english.Globals;

import org.dralelio.player.english.R;

public class BibleInstitute extends Activity {
	
	WebView Browser;
	String pleasewait;
	String process;
	String dralelio;
	// Bible Institution website Url 
	String biUrl;
	// Progress Dialog 
    private ProgressDialog pDialog;
	int progress;
    Runnable progressThread, showProgress;
    TextView textHeader; 
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bible_institution);
        // Instantite Back button
        Button backButton = (Button) findViewById(R.id.btn_back_list);
        textHeader = (TextView) findViewById(R.id.headerText);
		textHeader.setText(Globals.Content.get("bi"));
		biUrl=Globals.Content.get("biUrl");
		 pleasewait = Globals.Content.get("pleasewait");
		 process= Globals.Content.get("processing");
		 dralelio =Globals.Content.get("bbnTite");
		 int iVal = Globals.LanguageSelectionNumber;
			
			
		    	// Each case sets the image for one language; a LanguageSelectionNumber that
		    	// matches none of them leaves the button with the background its layout gives it.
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
		 // Only ACTION_UP acts: it shows a dialog titled with the "bbnTite" text, with the
		 // "processing" text plus "..." as its message, and finishes the activity. Returning true
		 // for every event consumes the whole gesture, so no click handling runs on the button.
		 backButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						pDialog = ProgressDialog.show(BibleInstitute.this, dralelio, process+"...");
						BibleInstitute.this.finish();
					}
					
					return true;
				}
         });
       
       
		// Open the website in an external browser
        Intent i= new Intent(Intent.ACTION_VIEW);
		// The viewer runs as its own activity, so finishing right after startActivity means
		// pressing back in the viewer does not return to this screen; startActivity throws
		// ActivityNotFoundException if no app handles the intent.
		i.setData(Uri.parse(biUrl));
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		textHeader.setText(Globals.Content.get("bi"));
		biUrl=Globals.Content.get("biUrl");
		 pleasewait = Globals.Content.get("pleasewait");
	}
	// program to dissmiss the dialog when te application is paused 
	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers a pause that comes before any back press has created a dialog.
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

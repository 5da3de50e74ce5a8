/*
 * Shows a portrait-only about screen with its title, version and developer lines taken from
 * Globals.Content, and a back-button image chosen for the selected language. Releasing the back
 * button shows a processing dialog and finishes the activity. onPause and onStop dismiss that
 * dialog if it is still showing.
 */
package com.ixtetra.browsers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetra.player.english.Globals;

import org.dralelio.player.english.R;

public class Info extends Activity {
	
	TextView TitleBar;
	
	TextView TitleVersion;
	
	TextView TitleDevloper;
	
	String process;
	String dralelio;
	//Progress Dialog
	private ProgressDialog pDialog;
	String pleasewait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Button backButton = (Button) findViewById(R.id.btn_back_list);
		// Assigning text views of the about page
		 TitleBar = (TextView) findViewById(R.id.headerText);
		
		// The layout must contain TextView01 and TextView03, or findViewById returns null and the
		// setText calls below throw.
		TitleVersion = (TextView) findViewById(R.id.TextView01);
		
	    TitleDevloper = (TextView) findViewById(R.id.TextView03);
	    //Setting value to string objects
	    TitleBar.setText(Globals.Content.get("AboutTite"));
		TitleVersion.setText(Globals.Content.get("Version"));
		// The lookup key includes the trailing colon, so the text table must use exactly that key.
		TitleDevloper.setText(Globals.Content.get("Developedby:"));
        
        // process dialog 
		 process= Globals.Content.get("processing");
 		 dralelio =Globals.Content.get("bbnTite");
		 int iVal = Globals.LanguageSelectionNumber;
		   
		    	
		    	// A selection number that matches no case keeps the layout's own background on the
		    	// button.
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
		   
           // Touch listner for back button
		    backButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						pDialog = ProgressDialog.show(Info.this, dralelio, process+"...");
						Info.this.finish();
					}
					
					return true;
				}
            });
	}
	// program to dissmiss the dialog when te application is paused 
			
		@Override
		protected void onPause() {
			super.onPause();
			// The null check covers a pause before any back press, while pDialog is still null.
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

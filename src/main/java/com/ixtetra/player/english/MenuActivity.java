/*
 * Shows a portrait menu of icons, each opening its own screen, plus a button that sends the user
 * back to the language chooser. On every start it sets language-specific icons from
 * Globals.LanguageSelectionNumber and labels the button and header from Globals.Content. When the
 * table has no usable Language entry, it reloads the table through MainActivity.switchLanguage in
 * a background task and sets the labels once that task finishes. The strings read in onCreate are
 * used only as the title and message of that task's progress dialog.
 */
package com.ixtetra.player.english;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetra.browsers.BibleInstitute;
import com.ixtetra.browsers.Facebook;
import com.ixtetra.browsers.Info;
import com.ixtetra.browsers.Programming;
import com.ixtetra.browsers.SendMail;
import com.ixtetra.browsers.Stations;
import com.ixtetra.browsers.Twitter;
import com.ixtetra.browsers.Website_view;

import org.dralelio.player.english.R;

public class MenuActivity extends Activity 
{	
	/**
	 * Kept as fields because onStart, loadIcons and LoadLanguage.onPostExecute update these views
	 * after onCreate has finished.
	 */
	Button langbutton;
	ImageView img_programs,img_stations,img_bibleinstitute;
	TextView header;
	String pleasewait;
	String dralelio;
	String process;
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.menu_services);
        
        // Read once here, before any reload this screen may start in onStart, so the dialog shows
        // the values from the table as it stood at creation.
        pleasewait=Globals.Content.get("pleasewait");
        process=Globals.Content.get("processing");
        dralelio=Globals.Content.get("bbnTite");
        
        ImageView img_twitter=(ImageView)findViewById(R.id.img_twitter);
        ImageView img_website=(ImageView)findViewById(R.id.img_website);
        ImageView img_recommend=(ImageView)findViewById(R.id.img_recommend);
        ImageView img_facebook=(ImageView)findViewById(R.id.img_facebook);
        ImageView img_about=(ImageView)findViewById(R.id.img_about);
        img_programs=(ImageView)findViewById(R.id.img_programs);
        img_stations=(ImageView)findViewById(R.id.img_stations);
        img_bibleinstitute=(ImageView)findViewById(R.id.img_bi_eng);
        langbutton=(Button)findViewById(R.id.lang_btn);
        header=(TextView)findViewById(R.id.headerText_demandPlayer);
        
        // Every touch listener returns true for every MotionEvent and starts its activity only on
        // ACTION_UP, so a single tap starts the target once.
        img_twitter.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_DOWN keeps the rest of the gesture coming to this
				// view, which lets the later ACTION_UP arrive; ACTION_MOVE and ACTION_CANCEL are
				// consumed and start nothing.
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Intent list = new Intent(MenuActivity.this,Twitter.class);
				startActivity(list);
				return true;
			}
		});
        
        img_website.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Intent list = new Intent(MenuActivity.this,Website_view.class);
				startActivity(list);
				return true;
			}
		});
		img_recommend.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Intent list = new Intent(MenuActivity.this,SendMail.class);
				startActivity(list);
				return true;
			}
		});
		img_facebook.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Intent list = new Intent(MenuActivity.this,Facebook.class);
				startActivity(list);
				return true;
			}
		});
		img_programs.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Intent list = new Intent(MenuActivity.this,Programming.class);
				startActivity(list);
				return true;
			}
		});
		img_stations.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Intent list = new Intent(MenuActivity.this,Stations.class);
				startActivity(list);
				return true;
			}
		});
		img_about.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Intent list = new Intent(MenuActivity.this,Info.class);
				startActivity(list);
				return true;
			}
		});
		img_bibleinstitute.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Intent list = new Intent(MenuActivity.this,BibleInstitute.class);
				startActivity(list);
				return true;
			}
		});
		langbutton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// As with the icons, the switch back to the chooser happens only on ACTION_UP, so
				// a press that is cancelled does not reset the preference.
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				
				
				Intent list = new Intent(MenuActivity.this,LanguageStarter.class);
	 			LanguageStarter mObject = new LanguageStarter();
	 			int pos=Globals.getLaguageSelected(MenuActivity.this);
				// reset the preference so the language chooser is shown again
				Globals.saveLanguagePreference(false,MenuActivity.this,pos);
				// With FLAG_ACTIVITY_CLEAR_TOP, if a LanguageStarter is already in the task, the
				// activities above it are finished before it is shown.
				list.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(list);
				return true;
			}
		});
     
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// The icon set follows Globals.LanguageSelectionNumber, while the reload below uses
    	// Globals.getLaguageSelected; both are read on every start, so the menu reflects any
    	// language chosen since it was created.
    	int num=Globals.LanguageSelectionNumber;
    	loadIcons(num);
    	
		// For example, a null lookup makes the empty-string equals return false and the null check
		// fail, so both a missing entry and an empty one go to the reload branch.
		if(!"".equals(Globals.Content.get("Language")) && Globals.Content.get("Language") != null )
		{
			// The header is refreshed in the same branch, so both labels always come from the same
			// table.
			langbutton.setText(Globals.Content.get("Language"));
			header.setText(Globals.Content.get("menu"));
		}
		else
		{
			new LoadLanguage().execute();
		}
     }
    

	/**
	 * Same reload as MainActivity's task, but with a plain dialog and no change to
	 * Globals.languagechanged; labels are set only in onPostExecute, on the UI thread.
	 */
	private class LoadLanguage extends AsyncTask<Void, Void, Void> {
   	    private ProgressDialog pDialog;
 
   	    @Override
   	    protected void onPreExecute() {
   	        super.onPreExecute();
   	     // ProgressDialog.show creates and displays the dialog in one call, and pDialog is kept so
   	     // onPostExecute can dismiss it.
   	     pDialog = ProgressDialog.show(MenuActivity.this, dralelio, process+"...");
   	    }

   	    @Override
   	    protected Void doInBackground(Void... params) {
   	        int savelang=Globals.getLaguageSelected(MenuActivity.this);
			// Rebuilds the shared Globals.Content table that MainActivity also reads, using the
			// language stored in preferences.
			MainActivity.switchLanguage(MenuActivity.this,savelang);
   	    	
   	        return null;
   	    }
 
   	    @Override
   	    protected void onPostExecute(Void result) {
   	        super.onPostExecute(result);
   	        pDialog.dismiss();
   	      // If the reloaded table still has no Language entry, setText receives null, which a
   	      // TextView shows as empty text.
   	      langbutton.setText(Globals.Content.get("Language"));
   	      header.setText(Globals.Content.get("menu"));
   	    }
	}
	/**
	 * Sets the language-specific icons for indexes 0 to 8. Stations is visible only for
	 * indexes 0 to 2 and is INVISIBLE for the rest, keeping its layout space. Any
	 * other index leaves the icons unchanged.
	 */
	private void loadIcons(int language) {
		switch(language){
		case Globals.ENGLISH: img_programs.setImageDrawable(getResources().getDrawable(R.drawable.programs_eng));
		 img_stations.setImageDrawable(getResources().getDrawable(R.drawable.stations_eng));
		 // Set to VISIBLE explicitly because an earlier start with a language that hides Stations
		 // may have left it INVISIBLE.
		 img_stations.setVisibility(View.VISIBLE);
		 img_bibleinstitute.setImageDrawable(getResources().getDrawable(R.drawable.bi_eng));
		 								break;
		case Globals.SPANISH:img_programs.setImageDrawable(getResources().getDrawable(R.drawable.programs_sp));
		 img_stations.setImageDrawable(getResources().getDrawable(R.drawable.stations_sp));
		 img_stations.setVisibility(View.VISIBLE);
		 img_bibleinstitute.setImageDrawable(getResources().getDrawable(R.drawable.bi_spa));
		 								break;
		case Globals.PORTUGUESE:img_programs.setImageDrawable(getResources().getDrawable(R.drawable.programs_po));
		 img_stations.setImageDrawable(getResources().getDrawable(R.drawable.stations_po));
		 img_stations.setVisibility(View.VISIBLE);
		 img_bibleinstitute.setImageDrawable(getResources().getDrawable(R.drawable.bi_port));
		 								break;
		case Globals.SIMPLIFIEDCHINESE:img_programs.setImageDrawable(getResources().getDrawable(R.drawable.programs_sc));
		 img_bibleinstitute.setImageDrawable(getResources().getDrawable(R.drawable.bi_sch));
		 // In these cases only the programs and Bible institute images change, so the Stations
		 // view keeps whatever drawable it last had while it is hidden.
		 img_stations.setVisibility(View.INVISIBLE);
		 								break;
		case Globals.TRADITIONALCHINESE:img_programs.setImageDrawable(getResources().getDrawable(R.drawable.programs_tc));
		   img_bibleinstitute.setImageDrawable(getResources().getDrawable(R.drawable.bi_tch));
		   img_stations.setVisibility(View.INVISIBLE);
		   								break;
		case Globals.JAPNESE:img_programs.setImageDrawable(getResources().getDrawable(R.drawable.programs_jp));
		 img_bibleinstitute.setImageDrawable(getResources().getDrawable(R.drawable.bi_jp));
		  img_stations.setVisibility(View.INVISIBLE);
		 								break;
		case Globals.KOREAN:img_programs.setImageDrawable(getResources().getDrawable(R.drawable.programs_ko));
		 img_bibleinstitute.setImageDrawable(getResources().getDrawable(R.drawable.bi_kor));
		 img_stations.setVisibility(View.INVISIBLE);
		 								break;
		case Globals.GERMAN:img_programs.setImageDrawable(getResources().getDrawable(R.drawable.programs_ge));
		img_bibleinstitute.setImageDrawable(getResources().getDrawable(R.drawable.bi_ger));
		img_stations.setVisibility(View.INVISIBLE);
		 								break;
		case Globals.RUSSIAN:img_programs.setImageDrawable(getResources().getDrawable(R.drawable.programs_ru));
		img_bibleinstitute.setImageDrawable(getResources().getDrawable(R.drawable.bi_rus));
		img_stations.setVisibility(View.INVISIBLE);
		 								break;
		}
		
	}
}

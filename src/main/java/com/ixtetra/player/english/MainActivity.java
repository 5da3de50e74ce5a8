/*
 * Hosts the app's four tabs and titles them from the language table kept in Globals.Content. On
 * each start it either hands off to LanguageStarter and finishes, when
 * Globals.getLaguagePreference returns false, or runs LoadLanguage. LoadLanguage shows a spinner,
 * rebuilds Globals.Content from the selected language's asset file on a worker thread, then builds
 * the tabs if none exist and retitles them. switchLanguage and loadLanguage are static so other
 * screens, such as MenuActivity, can reload the same shared table. Tab titles are set by position,
 * so they depend on addTabs adding the tabs in a fixed order.
 */
package com.ixtetra.player.english;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixtetra.player.LivePlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.dralelio.player.english.R;

public class MainActivity extends TabActivity {

	TabHost tabHost;
	ArrayAdapter<String> adapter;
	/**
	 * Index of the selected language, refreshed from Globals in onCreate and again before and
	 * during each LoadLanguage run; being static, it is shared by every instance.
	 */
	public static int savelang=0;
	// progress message, indexed by the selected language
	String[] LoadProcess={"Processing","Procesando","Processando","\u5904\u7406\u4e2d",
		"\u8655\u7406\u4e2d","\u51e6\u7406\u4e2d","\uc9c4\ud589\uc911","In Vorbereitung",
		"Идет обработка"};
	String pleasewait;
	String dralelio;
	String process;
	
	TextView tv;
	
	public enum Languages {
	    English, Spanish, Portuguese, Traditionalchinese, Simplifiedchinese, Japnese,Korean,German,rusian
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
        
        super.onCreate(savedInstanceState);
        // These reads happen before onStart runs LoadLanguage, so they see whatever table
        // Globals.Content holds at this point, and a key it lacks yields null.
        savelang=Globals.getLaguageSelected(this);
       
        pleasewait=Globals.Content.get("pleasewait");
        process=Globals.Content.get("processing");
        dralelio=Globals.Content.get("bbnTite");

        setContentView(R.layout.xml_main);
       
        // Cached for LoadLanguage and addTabs; no tabs exist yet, since they are only added later
        // in onPostExecute.
        tabHost = getTabHost();
       
        
       
	}
	
	
	protected void onStart() {
		super.onStart();
		
		 // Re-read on every start rather than only in onCreate, taking the table Globals.Content
		 // holds before this start's reload.
		 process=Globals.Content.get("processing");
	     dralelio=Globals.Content.get("bbnTite");
		
		// A false result sends the user to the chooser, so this instance finishes without ever
		// building its tabs.
		boolean isFirstTime = Globals.getLaguagePreference(this);
		if (!isFirstTime){
			Intent intent =new Intent(MainActivity.this,LanguageStarter.class);
			startActivity(intent);
			// LanguageStarter starts a new MainActivity once a language is chosen.
			finish();
		}
		else{
			
			// A new task is created on each start because an AsyncTask instance can be executed
			// only once.
			new LoadLanguage().execute();
			
		}

	}
	
	/**
	 * onPreExecute shows the spinner, doInBackground rebuilds Globals.Content, and onPostExecute,
	 * back on the UI thread, is the only step that touches the tab views.
	 */
	private class LoadLanguage extends AsyncTask<Void, Void, Void> {
        private ProgressDialog _progressDialog;

        @Override
        protected void onPostExecute(final Void result) {
    			String Radio_tab = Globals.Content.get("radio");
    			String OnDemand_tab = Globals.Content.get("ondemand");
    			String Menu_tab = Globals.Content.get("menu");
    			String Give_tab = Globals.Content.get("give");
    	         System.out.println("tabHost.getChildCount()"+tabHost.getChildCount());
    	        // Tabs are built only the first time; on later starts the existing four tabs are
    	        // kept and only their titles are refreshed below.
    	        if( tabHost.getTabWidget().getChildCount()==0)
    	         addTabs();
    	        
    	        // Positions 0 to 3 must match the order in which addTabs adds radio, on-demand,
    	        // menu and give; with fewer than four tabs, getChildAt returns null for the
    	        // missing positions.
    	        View tabView = tabHost.getTabWidget().getChildAt(0);
    	        TextView tv = (TextView) tabView.findViewById(android.R.id.title);
    	        tv.setText(Radio_tab);
	
    	        View tabView2 = tabHost.getTabWidget().getChildAt(1);
    	        TextView tv2 = (TextView) tabView2.findViewById(android.R.id.title);
    	        tv2.setText(OnDemand_tab);
    	 
    	        View tabView3 = tabHost.getTabWidget().getChildAt(2);
    	        TextView tv3 = (TextView) tabView3.findViewById(android.R.id.title);
    	        tv3.setText(Menu_tab);
    	 
    	        View tabView4 = tabHost.getTabWidget().getChildAt(3);
    	        TextView tv4 = (TextView) tabView4.findViewById(android.R.id.title);
    	        tv4.setText(Give_tab);

    	    	// Dismissed only after all four titles are set.
    	    	if (_progressDialog.isShowing()) {
	                _progressDialog.dismiss();
	            }
    	        

		}
		@Override
        protected void onPreExecute() {
			_progressDialog = new ProgressDialog(MainActivity.this);
			// Re-read so the spinner message matches the current selection; LoadProcess has nine
			// entries, so the index must be 0 to 8.
			savelang=Globals.getLaguageSelected(MainActivity.this);
			_progressDialog.setMessage(LoadProcess[savelang]);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.show();
        }


		@Override
		protected Void doInBackground(Void... params) {
			 
			try {
				
				  // Read again on the worker thread rather than reusing the value from
				  // onPreExecute.
				  savelang=Globals.getLaguageSelected(MainActivity.this);
				  MainActivity.switchLanguage(MainActivity.this, savelang);
				
				 // Reached only when switchLanguage returns normally; an exception skips this line
				 // and is just printed.
				 Globals.languagechanged=false;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	/**
	 * Maps a Globals language constant to the base name of an asset file, for example GERMAN to
	 * german, which loadLanguage opens as german.xml; a value matching no case leaves
	 * Globals.Content untouched.
	 */
	public static void switchLanguage(Context context,int lang){
		
		switch(lang)
		{
		case Globals.ENGLISH:loadLanguage(context,"english");break;
		case Globals.SPANISH:loadLanguage(context,"spanish");break;
		case Globals.PORTUGUESE:loadLanguage(context,"portuguese");break;
		case Globals.SIMPLIFIEDCHINESE:loadLanguage(context,"simplifiedchinese");break;
		case Globals.TRADITIONALCHINESE:loadLanguage(context,"traditionalchinese");break;
		case Globals.JAPNESE:loadLanguage(context,"japnese");break;
		case Globals.KOREAN:loadLanguage(context,"korean");break;
		case Globals.GERMAN:loadLanguage(context,"german");break;
		case Globals.RUSSIAN:loadLanguage(context,"rusian");break;
		}
		
		}
	
public static void loadLanguage(Context context,String lang)
  {
	AssetManager am = context.getAssets();
    if (am != null) {
        try {
        	// The asset is opened before Content is cleared, so a missing file throws here and the
        	// previous table survives; the IOException is caught below and ignored.
        	BufferedReader mReader = new BufferedReader(new InputStreamReader(context.getAssets().open(lang+".xml")));
        	Globals.Content.clear();
				  
        	  String mLine = mReader.readLine();
        	  while (mLine!=null) {
           
	            // Only lines containing the text name are parsed, and parseString must return at
	            // least two elements, the key first and the value second.
	            if(mLine.indexOf("name") >= 0)
	            {
	            	
	            	String[] t=Globals.parseString(mLine);
	            	Globals.Content.put(t[0], t[1]);
	            	
	               
	            }
	            
	          mLine = mReader.readLine();
        	  }
        	  mReader.close();

        } catch (IOException e) {
        }
    }
  }

public void addTabs() 
{
	      
		  String Radio_tab = Globals.Content.get("radio");
		  String OnDemand_tab = Globals.Content.get("ondemand");
		  String Menu_tab = Globals.Content.get("menu");
		  String Give_tab = Globals.Content.get("give");
		
		
		    // Clearing first means a repeated call replaces the tabs instead of appending a second
		    // set.
		    tabHost.clearAllTabs();
	    	  
	          TabHost.TabSpec radioSpec = tabHost.newTabSpec(
	                  "Radio"
	                  );
	          radioSpec.setIndicator(Radio_tab,getResources().getDrawable(R.drawable.icon_songs_tab));
	            Intent radioIntent = new Intent(MainActivity.this,LivePlayer.class);
	          radioSpec.setContent(radioIntent);

        TabHost.TabSpec demandSpec = tabHost.newTabSpec(
	                  "OnDemand"
	                  );
        demandSpec.setIndicator(OnDemand_tab,getResources().getDrawable(R.drawable.icon_photos_tab));
	          Intent demIntent = new Intent(MainActivity.this,OnDemandActivity.class);
          demandSpec.setContent(demIntent);

	          // The tag About is not compared anywhere; only the Give tag matters to the listener
	          // below.
	          TabHost.TabSpec menuSpec = tabHost.newTabSpec("About");
	          menuSpec.setIndicator(Menu_tab,getResources().getDrawable(R.drawable.icon_videos_tab));
	          
	          Intent menuIntent = new Intent(MainActivity.this,MenuActivity.class);
              menuSpec.setContent(menuIntent);
	        
	          // for give tab
	          TabHost.TabSpec giveSpec = tabHost.newTabSpec("Give");
	          giveSpec.setIndicator(Give_tab,getResources().getDrawable(R.drawable.icon_give_tab));
	          
	          Intent giveIntent = new Intent(MainActivity.this,GiveActivity.class);
	          giveSpec.setContent(giveIntent);

         tabHost = getTabHost();
        
    tabHost.addTab(radioSpec); // Adding radio tab
    tabHost.addTab(demandSpec); // Adding on-demand tab
    tabHost.addTab(menuSpec); // Adding menu tab
    tabHost.addTab(giveSpec); // Adding give tab
    
   
      
   // The listener is attached only after the first tab is selected, so building the tabs never
   // opens the browser.
   tabHost.setCurrentTab(0);
   
   tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

    @Override
      public void onTabChanged(String tabId) {
            // the give tab also opens the donation page in the browser
            if(tabId.equals("Give"))
            {
            	// The tag compared above must match the one passed to newTabSpec for the give tab;
            	// the URL comes from whichever language table is currently loaded.
            	String GiveUrl = Globals.Content.get("giveurl");
            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GiveUrl));
            	startActivity(browserIntent);
            }
      }
});
}

}

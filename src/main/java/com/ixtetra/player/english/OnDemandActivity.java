/*
 * Shows a pull-to-refresh list of programs loaded from an XML document whose URL comes from
 * Globals.Content under "urlinfo". Each start and each pull runs a GetDataTask: in the background,
 * parseXmlFile downloads and parses the DOM, then parseDocument turns every program element into a
 * Program through getProgram. Back on the UI thread, the task gives the list to
 * ItemListBaseAdapter and shows either the list or errorText, depending on errorParse. The
 * programs, dom and errorParse fields are shared across those steps: parseDocument needs dom from
 * a parseXmlFile run that left errorParse false. Tapping a row copies that Program's fields into a
 * Bundle and opens ProgramDays.
 */
package com.ixtetra.player.english;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dralelio.player.english.R;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OnDemandActivity extends Activity {
	private ProgressDialog pDialog;
	/**
	 * Written on the background thread and replaced by a new list on every load, so the adapter
	 * only sees a load's results after updateList hands it the new reference.
	 */
	public ArrayList<Program> programs;
	/**
	 * Set by parseXmlFile and read by parseDocument; it holds the last document that parsed, and a
	 * failed load leaves it unchanged.
	 */
	private Document dom;
	ListView lv1;
	TextView headerText;
	TextView headerText_demandText;
	TextView errorText;
	String urlOnDemand;
	private PullToRefreshListView mPullRefreshListView;
	private ItemListBaseAdapter mItemAdapter;
	ListView actualListView;
	ArrayList<Program> pgmList;
	/**
	 * True after a load whose download or parse threw; onPostExecute reads it to choose between
	 * the list and errorText.
	 */
	boolean errorParse = false;
	/**
	 * Set true once the document parses and back to false when the load fails.
	 */
	boolean isBuffering = false;
	private ProgressDialog _progressDialog;
	int progress;
	Runnable progressThread;
	Runnable showProgress;
	String pleasewait, process,dralelio;
	boolean flagTrue;

	/**
	 * Builds the views and listeners only; the adapter is attached and the first load runs in
	 * onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.demand_page);
		
		// Initialize widgets
		pleasewait = Globals.Content.get("pleasewait");
		process = Globals.Content.get("processing");
		dralelio = Globals.Content.get("bbnTite");
		programs = new ArrayList<Program>();
		headerText = (TextView) findViewById(R.id.headerText);
		headerText_demandText = (TextView) findViewById(R.id.headerText_demandPlayer);
		errorText =  (TextView) findViewById(R.id.errorText);
		headerText.setText(Globals.Content.get("ondemand"));
		errorText.setVisibility(View.INVISIBLE);
		
		
		// Each pull stamps the current date and time, abbreviated, as the last-updated label and
		// starts a new GetDataTask.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

		    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		        String label = DateUtils.formatDateTime(
		        		getApplicationContext(), System.currentTimeMillis(),
		                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
		                        | DateUtils.FORMAT_ABBREV_ALL);

		        // Update the LastUpdatedLabel
		        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		        // Reload the list
		        new GetDataTask().execute();
		    }
		});
		
		// The inner ListView is used to look up tapped rows.
		actualListView = mPullRefreshListView.getRefreshableView();
		
		programs = new ArrayList<Program>();
		// Starts bound to an empty list; onStart attaches it to the pull-to-refresh view.
		mItemAdapter = new ItemListBaseAdapter(OnDemandActivity.this, programs);
		
		
		
		// Copies every field of the tapped Program into extras for ProgramDays; the key names here
		// are the ones that activity has to read.
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View listSelectView, int position, long id) {
							Object o = actualListView.getItemAtPosition(position);
							Program obj_itemDetails = (Program)o;
														
							pgmList = new ArrayList<Program>();
							pgmList.add(obj_itemDetails);
							
							// The day names split from the program's weekdays element, such as
							// {"Sunday", "Monday"}.
							String[] weekDays = obj_itemDetails.getWeekdays();
							
							Bundle programBundle = new Bundle();
							programBundle.putString("Program_Name", obj_itemDetails.getName());
							programBundle.putString("Speaker_Name", obj_itemDetails.getSpeaker());
							programBundle.putString("Program_Text", obj_itemDetails.getText());
							programBundle.putString("Sunday_Text", obj_itemDetails.getSunday());
							programBundle.putString("Monday_Text", obj_itemDetails.getMonday());
							programBundle.putString("Tuesday_Text", obj_itemDetails.getTuesday());
							programBundle.putString("Wednesday_Text", obj_itemDetails.getWednesday());
							programBundle.putString("Thursday_Text", obj_itemDetails.getThursday());
							programBundle.putString("Friday_Text", obj_itemDetails.getFriday());
							programBundle.putString("Saturday_Text", obj_itemDetails.getSaturday());
							programBundle.putStringArray("Weekdays", weekDays);
									
							Intent programDaysIntent = new Intent();
							programDaysIntent.setClass(OnDemandActivity.this, ProgramDays.class);
							programDaysIntent.putExtras(programBundle);
			
					        startActivity(programDaysIntent);
					}
		});

	}

	/**
	 * Runs on every start, so coming back from ProgramDays downloads the list again; the texts are
	 * read from Globals.Content again so that a content change shows up.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			urlOnDemand = Globals.Content.get("urlinfo");
			errorText.setText(Globals.Content.get("processErrorText"));
			pleasewait = Globals.Content.get("pleasewait");
			dralelio = Globals.Content.get("bbnTite");
			headerText.setText(Globals.Content.get("ondemand"));
			mPullRefreshListView.setAdapter(mItemAdapter);
			// The adapter is attached before the load starts, so the list is bound while the task
			// runs.
			new GetDataTask().execute();
			
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Posts the showProgress runnable to the UI thread and always returns 0.
	 */
	public int onPrepared()
	{
    	runOnUiThread(showProgress);
    	return 0;
	}

	

	@Override
	protected void onStop() {
		// The loading dialog goes with the screen; onStart loads again with a new one.
		if (_progressDialog != null)
			_progressDialog.dismiss();
		super.onStop();
	}

	

	/**
	 * pDialog is dismissed here, and _progressDialog is dismissed in onStop.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (pDialog != null)
			pDialog.dismiss();
	}
	
	
	
	/**
	 * Runs on the GetDataTask background thread, and on success leaves the parsed document in dom.
	 */
	@SuppressLint("NewApi")
	private void parseXmlFile() {
		// Both doInBackground and each call here start from an empty list, so a failed load shows
		// no rows.
		programs.clear();
		// Each load starts without the error of an earlier one.
		errorParse = false;
		// get the factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Keep external entities out of the downloaded document
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
		}

		// FileNotFoundException is a subclass of IOException, so its catch must stay before the
		// IOException catch or the code will not compile.
		try {
			// Lifts StrictMode thread checks for the calling thread on API levels above 9.
			if (android.os.Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		    }

			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse using builder to get DOM representation of the XML file
			urlOnDemand = Globals.Content.get("urlinfo");
			// When the content has no URL, the saved language index is passed to
			// MainActivity.switchLanguage and the key is read again.
			if(urlOnDemand == null || urlOnDemand.length() == 0){
				int savelang = Globals.getLaguageSelected(this);
				MainActivity.switchLanguage(this,savelang);
				urlOnDemand = Globals.Content.get("urlinfo");
			}
			System.out.println("url----------- " + urlOnDemand);
			// The try-with-resources closes the stream once parsing ends, whether or not it threw.
			try (InputStream in = new URL(urlOnDemand).openStream()) {
				dom = db.parse(in);
			}
			isBuffering = true;
		} catch (ParserConfigurationException pce) {
			errorParse = true;
			pce.printStackTrace();
		} catch (SAXException se) {
			errorParse = true;
			se.printStackTrace();
		} catch (FileNotFoundException foe) {
			errorParse = true;
			foe.printStackTrace();
		} catch (IOException ioe) {
			errorParse = true;
			ioe.printStackTrace();
		}
		
		// On failure, the dialog is closed and buffering is cleared, so onPostExecute shows
		// errorText.
		if(errorParse){
			if (pDialog != null)
				pDialog.dismiss();
			isBuffering = false;
		}
	}

	
	/**
	 * Retrieves each element of the XML file
	 */
	private void parseDocument() {
		// get a nodelist of child from document
		NodeList nl = dom.getDocumentElement()
				.getElementsByTagName("program");
		// getElementsByTagName matches program elements at any depth in document order, so rows
		// appear in the order the feed lists them.
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				Program pgms = getProgram(el);
				programs.add(pgms);		

			}
		}
	
	}

	/**
	 * By the DOM rules, a missing name attribute gives an empty string, and a missing speaker or
	 * text element gives null.
	 */
	private Program getProgram(Element empEl) {
		String programName = empEl.getAttribute("name");
		String speaker = getTextValue(empEl, "speaker");
		String text = getTextValue(empEl, "text");
		String[] weekDays = getTextValues(empEl, "weekdays");
		
		// A day keeps an empty string unless weekdays names it. For example, with "Monday,Friday"
		// only mondayText and fridayText are read, and a named day with no matching element gives
		// null.
		String mondayText = "" , tuesdayText  = "" , wednesdayText  = "" , thursdayText  = "" ;
	    String fridayText  = "" , saturdayText  = "" ,sundayText  = "";
		
		for (String weekDay : weekDays) {
			// valueOf is case-sensitive and throws IllegalArgumentException for any name outside
			// Day. Trimming lets "Sunday, Monday" match both days. A program with no weekdays
			// element reaches here with an empty array.
			switch (Day.valueOf(weekDay.trim())) {
			case Sunday:
				sundayText = getTextValue(empEl, "Sunday");
				break;
			case Monday:
				mondayText = getTextValue(empEl, "Monday");
				break;
			case Tuesday:
				tuesdayText = getTextValue(empEl, "Tuesday");
				break;
			case Wednesday:
				wednesdayText = getTextValue(empEl, "Wednesday");
				break;
			case Thursday:
				thursdayText = getTextValue(empEl, "Thursday");
				break;
			case Friday:
				fridayText = getTextValue(empEl, "Friday");
				break;
			case Saturday:
				saturdayText = getTextValue(empEl, "Saturday");
				break;
			}

		}

		// Keeps the raw weekdays array as well, so ProgramDays receives the days in feed order.
		Program newProgram = new Program();
		newProgram.setName(programName);
		newProgram.setSpeaker(speaker);
		newProgram.setText(text);
		newProgram.setSunday(sundayText);
		newProgram.setMonday(mondayText);
		newProgram.setTuesday(tuesdayText);
		newProgram.setWednesday(wednesdayText);
		newProgram.setThursday(thursdayText);
		newProgram.setFriday(fridayText);
		newProgram.setSaturday(saturdayText);
		newProgram.setWeekdays(weekDays);
		
		return newProgram;
	}

	// For getting values of the XML
	private String getTextValue(Element ele, String tagName) {
		// The result stays null when no element has tagName.
		String textVal = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if (nl != null && nl.getLength() > 0) {
			Element el = (Element) nl.item(0);
			// Takes the text of the first matching descendant only. Returns null when the tag is
			// absent, and an empty string when it is empty.
			textVal = el.getFirstChild() != null ? el.getFirstChild().getNodeValue() : "";
		}

		return textVal;
	}

	// Stores the week days into string array
	private String[] getTextValues(Element ele, String tagName) {
		// Starts as an empty array, so callers can loop over it without a null check.
		String[] textValues = new String[0];
		NodeList nl = ele.getElementsByTagName(tagName);
		if (nl != null && nl.getLength() > 0) {
			Element el = (Element) nl.item(0);
			// The first matching element's text split on commas, for example "Sunday,Monday" gives
			// two entries. Returns no entries when the tag is absent or empty.
			if (el.getFirstChild() != null)
				textValues = el.getFirstChild().getNodeValue().split(",");
		}

		return textValues;
	}

	// For getting the enum values of the weekdays
	public static enum Day {
		/**
		 * Each constant name must match the day text in the feed exactly, and must match the
		 * element name read for that day.
		 */
		Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday
	}
	
	
	/// Asynctask to load the data for the list in the background
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<Program>> {

		/**
		 * Set to an empty list before the run and replaced in doInBackground by the list that
		 * programs holds then.
		 */
		ArrayList<Program> refreshProgramDetails;
		
		/**
		 * Runs on the UI thread, and puts the task's dialog in the shared _progressDialog field so
		 * that onStop can dismiss it.
		 */
		@Override
		protected void onPreExecute() {
			refreshProgramDetails = new ArrayList<Program>();
			_progressDialog = new ProgressDialog(OnDemandActivity.this);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage(Globals.Content.get("processing"));
			_progressDialog.show();
		}

		
		@Override
		protected ArrayList<Program> doInBackground(Void... params) {
			// A new list for each run, so a list the adapter still holds is not changed while it
			// is on screen.
			programs = new ArrayList<Program>();
			parseXmlFile();
			if(!errorParse){
				parseDocument();
			}
			refreshProgramDetails = programs;
			return refreshProgramDetails;
		}

		/**
		 * Runs on the UI thread after doInBackground and ends the refresh, whether or not the load
		 * failed.
		 */
		@Override
		protected void onPostExecute(ArrayList<Program> result) {
			
			_progressDialog.dismiss();
			// Swapped in on both paths; on an error the list is empty, so no stale rows remain
			// behind errorText.
			mItemAdapter.updateList(refreshProgramDetails);
			
			if(!errorParse)
			{
				mPullRefreshListView.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.INVISIBLE);
			
				// The list is sized to the display width, and to the display height less a fixed
				// 170 pixels.
				ViewGroup.LayoutParams lp = mPullRefreshListView.getLayoutParams();
	            DisplayMetrics dm = new DisplayMetrics();
	            getWindowManager().getDefaultDisplay().getMetrics(dm);
	            lp.width = dm.widthPixels;
	            lp.height = dm.heightPixels - 170;
	            mPullRefreshListView.setLayoutParams(lp);
			}else{
				mPullRefreshListView.setVisibility(View.INVISIBLE);
				errorText.setVisibility(View.VISIBLE);
			}
			
			// Repaints the rows from the swapped list, then ends the pull animation so another
			// pull can start a new load.
			mItemAdapter.notifyDataSetChanged();
			
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.bringToFront();
			mPullRefreshListView.requestFocus();
			
			super.onPostExecute(result);
		}
	}
	
	
	/// Binding the data into list
	class ItemListBaseAdapter extends BaseAdapter {
		/**
		 * Points to the list given by the constructor or by updateList; the adapter never copies
		 * it.
		 */
		private ArrayList<Program> itemDetailsrrayList;
		private LayoutInflater l_Inflater;

		public ItemListBaseAdapter(Context context, ArrayList<Program> results) {
			itemDetailsrrayList = results;
			l_Inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Only changes the reference; rows redraw once notifyDataSetChanged is called.
		 */
		public void updateList(ArrayList<Program> results){
			itemDetailsrrayList = results;
		}

		public int getCount() {
			return itemDetailsrrayList.size();
		}

		public Object getItem(int position) {
			return itemDetailsrrayList.get(position);
		}

		/**
		 * Row ids are positions, so an id follows the row's place and not the Program.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and its ViewHolder when one is passed in, and only inflates and
		 * looks up the child views for a new row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			

			ViewHolder holder;
			if (convertView == null) {
				convertView = l_Inflater.inflate(R.layout.program_details_view, null);
				holder = new ViewHolder();
				holder.txt_itemName = (TextView) convertView.findViewById(R.id.name);
				holder.txt_itemDescription = (TextView) convertView.findViewById(R.id.itemDescription);
				holder.itemImage = (ImageView) convertView.findViewById(R.id.indicator);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
			// Shows the program name and, in the description view, the speaker. For three rows,
			// position 0 gets toprow, 1 gets middlerow and 2 gets bottomrow.
			holder.txt_itemName.setText(itemDetailsrrayList.get(position).getName());
			holder.txt_itemDescription.setText(itemDetailsrrayList.get(position).getSpeaker());
			
			
			// A single row gets topandbottomrow; otherwise the first row gets toprow, the last gets
			// bottomrow and rows in between get middlerow.
			if (itemDetailsrrayList.size() == 1)
		    	 convertView.setBackgroundResource(R.drawable.topandbottomrow);
			else if (position == 0)
				convertView.setBackgroundResource(R.drawable.toprow);
			else if (position >= 1 && position < itemDetailsrrayList.size() - 1)
				convertView.setBackgroundResource(R.drawable.middlerow);
			else if (position == itemDetailsrrayList.size() - 1)
				convertView.setBackgroundResource(R.drawable.bottomrow);

			return convertView;
		}

		 class ViewHolder {
			RelativeLayout relativeLayout;
			TextView txt_itemName;
			TextView txt_itemDescription;
			ImageView itemImage;
		}
	}
	
}

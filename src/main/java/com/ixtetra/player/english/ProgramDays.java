/*
 * Shows the week days on which a program airs as a list, and opens the on-demand player for the
 * tapped day. onCreate reads the program text, one page URL per week day and a "Weekdays" name
 * array from the launching intent's extras. It turns each name into a WeekDaysList row through
 * getWeekDaysList and hands the rows to ProgramDaysListBaseAdapter. A tap rewrites that day's page
 * URL into an audio URL and starts LivePlayer_OnDemand with it. The back button shows a progress
 * dialog and finishes the activity, and onPause and onStop dismiss that dialog if it is still up.
 */
package com.ixtetra.player.english;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetra.player.LivePlayer_OnDemand;

import java.util.ArrayList;

import org.dralelio.player.english.R;

public class ProgramDays extends Activity {
	/**
	 * Holds the row most recently built by getWeekDaysList; each call replaces it.
	 */
	WeekDaysList weekDays;
	/**
	 * Filled once in onCreate, in the order of the "Weekdays" array, and passed to the adapter as
	 * the same list object rather than a copy.
	 */
	public ArrayList<WeekDaysList> dayValueList = new ArrayList<WeekDaysList>();
			String[] programDays;
	String programName = ""; String speakerName = ""; 
	
	String programText = "";
	String sundayText = "";
	String mondayText = "";
	String tuesdayText = "";
	String wednesdayText = "";
	String thursdayText = "";
	String fridayText = "";
	String saturdayText = "";
	String streamUrl = "";
	
	TextView headertxt;
	String dralelio,pleasewait,process;
	private ProgressDialog pDialog;
	
		@Override
		public void onCreate(final Bundle savedInstanceState){

			super.onCreate(savedInstanceState);
			setContentView(R.layout.programdays_page);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Button backButton = (Button)findViewById(R.id.btn_back_list);
			headertxt = (TextView)findViewById(R.id.headerText);
			// Used only to pick the back button image; a value matching no case keeps the layout's
			// own background.
			int num = Globals.LanguageSelectionNumber;

			pleasewait = Globals.Content.get("pleasewait");
			process = Globals.Content.get("processing");
			dralelio = Globals.Content.get("bbnTite");
			headertxt.setText(Globals.Content.get("programdays"));
			switch(num)
			{
			case Globals.ENGLISH:
				backButton.setBackgroundResource(R.drawable.back_button);
			break;

			case Globals.SPANISH:
				backButton.setBackgroundResource(R.drawable.back_button_sp);
			break;

			case Globals.PORTUGUESE:
				backButton.setBackgroundResource(R.drawable.back_button_po);
			break;

			case Globals.SIMPLIFIEDCHINESE:
				backButton.setBackgroundResource(R.drawable.back_button_sch);
			break;

			case Globals.TRADITIONALCHINESE:
				backButton.setBackgroundResource(R.drawable.back_button_cht);
			break;

			case Globals.JAPNESE:
				backButton.setBackgroundResource(R.drawable.back_button_jp);
			break;

			case Globals.KOREAN:
				backButton.setBackgroundResource(R.drawable.back_button_kor);
			break;

			case Globals.GERMAN:
				backButton.setBackgroundResource(R.drawable.back_button_ge);
			break;

			case Globals.RUSSIAN:
				backButton.setBackgroundResource(R.drawable.back_button_ru);
			break;
			}
			backButton.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent e){
					// Every touch is consumed by returning true, and only ACTION_UP acts, so
					// pressing down alone does nothing.
					switch(e.getAction()){
					case MotionEvent.ACTION_DOWN:

						break;
					case MotionEvent.ACTION_UP:
						// Kept in a field so onPause and onStop can dismiss it while finish()
						// tears the activity down.
						pDialog = ProgressDialog.show(ProgramDays.this, dralelio, process);
						finish();
					break;
					}
					return true;
				}});

			Intent i  = getIntent();
			// The launching intent must carry these extras, and "Weekdays" must be a non-null
			// array because the loop below iterates it directly.
			Bundle b = i.getExtras();
			programName = b.getString("Program_Name");
			speakerName = b.getString("Speaker_Name");
			programText = b.getString("Program_Text");
			sundayText = b.getString("Sunday_Text");
			mondayText = b.getString("Monday_Text");
			tuesdayText = b.getString("Tuesday_Text");
			wednesdayText = b.getString("Wednesday_Text");
			thursdayText = b.getString("Thursday_Text");
			fridayText = b.getString("Friday_Text");
			saturdayText = b.getString("Saturday_Text");

			programDays = b.getStringArray("Weekdays");

			
            // Each name, once trimmed, must exactly match an OnDemandActivity.Day constant name,
            // or getWeekDaysList throws.
            for (String weekDay : programDays){
            
            	WeekDaysList daysList = getWeekDaysList(weekDay);
            	dayValueList.add(daysList);
            }

			
			final ArrayList<WeekDaysList> days_details = dayValueList;

			final ListView lv1 = (ListView) findViewById(R.id.program_days_main);
			lv1.setAdapter(new ProgramDaysListBaseAdapter(this ,days_details));
			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(final AdapterView<?> parent, final View v, int position, final long id) {

					Object o = lv1.getItemAtPosition(position);

					WeekDaysList obj_itemDetails = (WeekDaysList) o;
					streamUrl = obj_itemDetails.getDayText();
					streamUrl = streamUrl.replace(".htm" , ".m4a");
					// Drop the "htmfiles/" path segment to get the audio file location
					String streamUrlLeft = null; String streamUrlRight = null;
					int streamUrlMiddleValue = streamUrl.indexOf("htmfiles");
					if (streamUrlMiddleValue > 0){
						streamUrlLeft = streamUrl.substring(0, streamUrlMiddleValue);
						streamUrlRight = streamUrl.substring(streamUrlMiddleValue + 9);
					}

					if(streamUrlLeft != null && streamUrlRight != null){
						streamUrl = streamUrlLeft + streamUrlRight;
					}
					
					Bundle programDaysBundle = new Bundle();
				    programDaysBundle.putString("audioUrl", streamUrl);
				    // The header is the raw week day string from the row, and every row carries
				    // the same program text.
				    programDaysBundle.putString("headerText" , obj_itemDetails.getDay());
				    programDaysBundle.putString("progName" , obj_itemDetails.getProgramText());
				    Intent programDaysIntent = new Intent();
					programDaysIntent.setClass(ProgramDays.this, LivePlayer_OnDemand.class);
					programDaysIntent.putExtras(programDaysBundle);
					startActivity(programDaysIntent);				
				}
			});
		}
		/**
		 * Maps a week day name to its page URL from the matching extra and wraps both with the
		 * shared program text. The switch uses the trimmed name, but the row stores the name as
		 * given. programURL stays empty if the constant matches none of the cases.
		 */
		private WeekDaysList  getWeekDaysList( String weekDay) {
			
			String programURL = "";
			switch (OnDemandActivity.Day.valueOf(weekDay.trim())) {

			case Sunday:

				programURL = sundayText;

				break;
			case Monday:
				programURL = mondayText;
				break;

			case Tuesday:

				programURL = tuesdayText;

				break;

			case Wednesday:

				programURL = wednesdayText;

				break;

			case Thursday:

				programURL = thursdayText;

				break;

			case Friday:

				programURL = fridayText;

				break;
			case Saturday:
				programURL = saturdayText;

				break;

			}

			// A fresh object per call, so each list row is independent even though the field is
			// reused.
			weekDays = new WeekDaysList();

			weekDays.setDay(weekDay);

			weekDays.setDayText(programURL);

			weekDays.setProgramText(programText);

			return weekDays;

		}

		/**
		 * One list row: the week day name, that day's page URL and the program text.
		 */
		class WeekDaysList {

			String day;

			String dayText;

			String programText;

			public String getProgramText() {

				return programText;

			}

			public void setProgramText(String programText) {

				this.programText = programText;

			}

			void setDay(String newTitle) {

				day = newTitle;

			}

			String getDay() {

				return day;

			}

			void setDayText(String newTitle) {

				dayText = newTitle;

			}

			String getDayText() {

				return dayText;

			}



		}

		/**
		 * Adapter over the shared row list; a row's id is simply its position.
		 */
		class ProgramDaysListBaseAdapter extends BaseAdapter {
			private LayoutInflater l_Inflater;
			private ArrayList<WeekDaysList> itemDetailsArrayList;


			public ProgramDaysListBaseAdapter(Context context, ArrayList <WeekDaysList> results) {

				itemDetailsArrayList = results;
				l_Inflater = LayoutInflater.from(context);
			}
			public int getCount() {
				return itemDetailsArrayList.size();
			}
			public Object getItem(int position) {

				return itemDetailsArrayList.get(position);
			}
			public long getItemId(int position) {
				return position;
			}
			public View getView(final int position, View convertView, ViewGroup parent) {

				ViewHolder holder;

				if (convertView == null) {

					convertView = l_Inflater.inflate(R.layout.programdays_details_view, null);
					holder = new ViewHolder();
					holder.txt_itemName = (TextView)convertView.findViewById(R.id.name);
					holder.txt_itemDescription= (TextView)convertView.findViewById(R.id.itemDescription);
					convertView.setTag(holder);

				} else { 

					holder = (ViewHolder)convertView.getTag();

				}

				String day = itemDetailsArrayList.get(position).getDay();
				
				// The label key is the day lowercased with spaces removed, for example "Sunday"
				// becomes "sunday".
				String dayLabel = Globals.Content.get(day.toLowerCase().replaceAll(" ", ""));
				holder.txt_itemName.setText(dayLabel);

				// A lone row gets the rounded top-and-bottom background. Otherwise, with 3 rows:
				// position 0 gets toprow, position 1 gets middlerow, and position 2 first gets
				// middlerow and then bottomrow. The last-row check must come after the middle
				// check so that it wins.
				if (itemDetailsArrayList.size() == 1){
					
					convertView.setBackgroundResource(R.drawable.topandbottomrow);
					
					}
				else {

				if (position == 0){

				convertView.setBackgroundResource(R.drawable.toprow);

				}

				if (position >= 1 && position < itemDetailsArrayList.size()){

					convertView.setBackgroundResource(R.drawable.middlerow);

				}
				
				if (position == (itemDetailsArrayList.size() -1)){

					convertView.setBackgroundResource(R.drawable.bottomrow);

					}
				}

				return convertView;
			}
			class ViewHolder {

				TextView txt_itemName;
				TextView txt_itemDescription;

			}

		}
		@Override
		protected void onStart() {
			// Resets the header from Globals.Content each time the activity becomes visible,
			// including when it returns from the player.
			super.onStart();
			int num = Globals.LanguageSelectionNumber;

			headertxt.setText(Globals.Content.get("programdays"));

		}
		@Override
		protected void onPause() {
			super.onPause();

			// Either onPause or onStop may run first, and the isShowing check keeps the second one
			// from dismissing the dialog again.
			if (pDialog != null && pDialog.isShowing())
			{
				pDialog.dismiss();
			}
		}
		@Override
		protected void onStop() {
			super.onStop();

			if (pDialog != null && pDialog.isShowing())
			{
				pDialog.dismiss();
			}
		}
}

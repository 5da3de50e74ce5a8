/*
 * Activity that lists the languages from R.array.languages and stores the user's pick. onCreate
 * reads cached text from Globals.Content and the saved selection, then binds the list to an inner
 * adapter that styles each row by its position. Tapping a row shows a progress dialog in that
 * row's language, saves the index through Globals, starts MainActivity and finishes. onStart sets
 * the header from Globals.Content when the key is present and from the bundled resource otherwise.
 * onPause and onStop dismiss any dialog that is still showing.
 */
package com.ixtetra.player.english;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.dralelio.player.english.R;

public class LanguageStarter extends Activity {
	String pleasewait;
	String process;
	String dralelio;
	ProgressDialog progressDialog;
	/**
	 * Shared across instances: it is loaded from preferences in onCreate and then replaced by the
	 * tapped row index.
	 */
	public static int savelang = 0;
	public static boolean editlang;
	TextView textHeader;
	/**
	 * Row positions index both this array and LoadProcess, so it must keep the same language order
	 * and have no more than nine entries.
	 */
	public String[] items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each of these may be null, because HashMap.get returns null for a key that Content does
		// not hold.
		pleasewait = Globals.Content.get("pleasewait");
		process = Globals.Content.get("processing");
		dralelio = Globals.Content.get("bbnTite");
		savelang = Globals.getLaguageSelected(this);
		setContentView(R.layout.languageselection);
		textHeader = (TextView) findViewById(R.id.headerText);
		// "Processing" in each language, indexed by language position
		String[] LoadProcess = { "Processing", "Procesando", "Processando",
				"处理中", "處理中", "処理中", "진행중", "In Vorbereitung", "Идет обработка" };
		ListView selectlang = (ListView) findViewById(R.id.cat_listView);
		items = getResources().getStringArray(R.array.languages);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_2);
		// The adapter reads items directly, so items must be assigned before the list is bound.
		LangListAdapter langlists = new LangListAdapter(this);
		selectlang.setAdapter(langlists);
		selectlang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				progressDialog = new ProgressDialog(LanguageStarter.this);
				// Tapping row 2, for example, shows "Processando", saves index 2 with the flag
				// true, and sets LanguageSelectionNumber to 2 before MainActivity starts.
				savelang = position;
				progressDialog.setMessage(LoadProcess[savelang]);
				progressDialog.show();
				Globals.saveLanguagePreference(true, LanguageStarter.this, position);
				Globals.LanguageSelectionNumber = position;
				Intent i = new Intent(LanguageStarter.this, MainActivity.class);
				startActivity(i);
				// Calling finish() removes this screen from the back stack, so pressing Back in
				// MainActivity does not return here.
				finish();

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		dralelio = Globals.Content.get("bbnTite");
		String language = Globals.Content.get("selection_language");
		// Content may not hold this key, so the bundled string resource serves as the fallback.
		if (language != null) {
			textHeader.setText(language);
		} else {
			textHeader.setText(R.string.selection_language);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is created only after a tap, so it is null until the user picks a row.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private class LangListAdapter extends BaseAdapter {
		private LayoutInflater l_Inflater;

		public LangListAdapter(Context context) {
			l_Inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Returns 0 when items is null, so the list shows no rows rather than failing.
			return items == null ? 0 : items.length;
		}

		public Object getItem(int position) {
			return items[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ViewHolder and its lookups are built only when no recycled view is passed in,
			// and recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = l_Inflater.inflate(
						R.layout.language_details_view, null);
				holder = new ViewHolder();
				holder.txt_itemName = (TextView) convertView
						.findViewById(R.id.name);
				holder.txt_itemDescription = (TextView) convertView
						.findViewById(R.id.itemDescription);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String day = items[position];
			holder.txt_itemName.setText(day);

			// A single row gets langtopandbottomrow; otherwise the first row gets langtoprow, the
			// last gets langbottomrow and the rest langmiddlerow.
			if (items.length == 1) {
				convertView
						.setBackgroundResource(R.drawable.langtopandbottomrow);
			}
			else if (position == 0) {
				convertView.setBackgroundResource((R.drawable.langtoprow));
			}
			else if (position >= 1 && position < (items.length) - 1) {
				convertView.setBackgroundResource((R.drawable.langmiddlerow));
			}
			else if (position == (items.length) - 1) {
				convertView.setBackgroundResource((R.drawable.langbottomrow));
			}

			return convertView;
		}

		class ViewHolder {
			TextView txt_itemName;
			TextView txt_itemDescription;
		}
	}

}

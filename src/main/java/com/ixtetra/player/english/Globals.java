/*
 * Holds app-wide language state: integer language codes, a shared map of loaded text, and helpers
 * that keep the chosen language in the private SharedPreferences file "BR_BBN". Saving writes a
 * flag and a selection index and sets languagechanged, and the two getters read these back with
 * defaults false and 0.
 */
package com.ixtetra.player.english;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Globals {
	public static final String LANG = "languageSaved";
	public static final int PORTUGUESE = 2;
	public static final int SPANISH = 1;
	public static final int ENGLISH = 0;
	public static final int SIMPLIFIEDCHINESE = 3;
	public static final int TRADITIONALCHINESE = 4;
	public static final int JAPNESE = 5;
	public static final int KOREAN = 6;
	public static final int GERMAN = 7;
	public static final int RUSSIAN = 8;
	public static final String SELECTION = "languageSelected";
	public static final String PREFS_NAME = "BR_BBN";
	public static int LanguageSelectionNumber = 0;
	public static HashMap<String, String> Content = new HashMap<String, String>();
	/**
	 * Fetched again from ctx on every save and get call, so no method relies on an earlier call
	 * having set it.
	 */
	static SharedPreferences settings;

	// Splits an XML-like <string name="...">value</string> line into name and value
	public static String[] parseString(String nameValue) {
		String[] values = new String[2];
		int indexOfName = nameValue.indexOf("name=");
		// The offset of 6 skips the six characters name=" so that namestring begins at the name
		// itself. For <string name="ok">Yes</string>, name is ok and value is Yes, the text
		// between the first '>' and the first '<' after the name.
		String namestring = nameValue.substring(indexOfName + 6);

		String name = namestring.substring(0, namestring.indexOf("\""));
		String value = namestring.substring(namestring.indexOf(">") + 1,
				namestring.indexOf('<'));
		values[0] = name;
		values[1] = value;
		return values;
	}

	public static boolean languagechanged = false;

	public static void saveLanguagePreference(boolean decision, Context ctx,
			int number) {
		languagechanged = true;
		settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(LANG, decision);
		editor.putInt(SELECTION, number);
		// commit() writes synchronously and returns whether it succeeded, and that result is
		// ignored here.
		editor.commit();
	}

	public static boolean getLaguagePreference(Context ctx) {
		settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(LANG, false);
	}

	public static int getLaguageSelected(Context ctx) {
		settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(SELECTION, 0);

	}

}

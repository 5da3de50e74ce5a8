/*
 * Static helpers shared across the app: remote JSON addresses and the key names for reading the
 * URL file, plus lookups driven by the language stored under "lang_setting".
 * getPreferredLanguageString turns that stored code into an internal name such as "Spanish".
 * getLiveStreamURL, getTranslatedLanguage and getLiveStreamPicture then map that name to a stream
 * playlist, a native spelling or a picture. getCurrentLanguage reads the device locale instead of
 * the preference. Each lookup is a run of independent ifs, so the last match wins and anything
 * unmatched falls back to English. The network check and preference reads use the application
 * context from ContextGetter, so no activity is needed.
 */
package org.dralelio.english.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Common {
    public static final String EVENTS_WITH_BANNERS_URLS = "https://dralelio.b-cdn.net/apple/EventsWithBanners.json";
    public static final String SHARE_A_THON_URLS = "https://dralelio.b-cdn.net/apple/ShareathonEvents.json";
    public static final String JSON_URLS = "https://dralelio.b-cdn.net/android/URLs.json";
    /**
     * Unlike the three addresses above, this constant holds a key name rather than an address.
     */
    public static final String ON_DEMAND_URLS = "ON_DEMAND_URLS";
    // constants for accessing parts of the json file for urls
    public static final String ON_DEMAND_JSON_URLS = "OnDemandJSONURLs";
    public static final String LIVE_STREAM_URLS = "LiveStreamURLs";
    public static final String PROGRAMS_URLS = "ProgramsURLs";
    public static final String BIBLE_INSTITUTE_URLS = "BibleInstituteURLs";
    public static final String BBN_APPS_URLS = "BBNAppsURLs";
    public static final String TWITTER_URLS = "TwitterURLs";
    public static final String FACEBOOK_URLS = "FacebookURLs";
    public static final String STATIONS_URLS = "StationsURLs";
    public static final String WEBSITE_URLS = "WebsiteURLs";
    public static final String DONATIONS_URLS = "DonationsURLs";

    /**
     * Request code sent with the storage permission request, so its result can be matched to it;
     * any distinct int would do if both sides use this constant.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * Both the stored code and each candidate pass through new Locale(...).getLanguage(), which
     * lowercases them, so a stored "ES" still yields "Spanish". The stored value must equal the
     * whole candidate, including any region suffix such as "pt_br". The ifs have no else, so a
     * later match overrides an earlier one. An unset preference or an unknown code matches no
     * branch and keeps "English".
     */
    public static String getPreferredLanguageString() {
        Context ctx = ContextGetter.getAppContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String strPrefLang = pref.getString("lang_setting", "");
        Locale prefLocale = new Locale(strPrefLang);
        String prefLanguage = prefLocale.getLanguage();
        String returnprefString = "English";
        if (prefLanguage.equals(new Locale("en_us").getLanguage()))
            returnprefString = "English";
        if (prefLanguage.equals(new Locale("es").getLanguage()))
            returnprefString = "Spanish";
        if (prefLanguage.equals(new Locale("pt_br").getLanguage()))
            returnprefString = "Portuguese";
        if (prefLanguage.equals(new Locale("de").getLanguage()))
            returnprefString = "German";
        if (prefLanguage.equals(new Locale("ru").getLanguage()))
            returnprefString = "Russian";
        if (prefLanguage.equals(new Locale("zh_cn").getLanguage()))
            returnprefString = "ChineseSimplified";
        if (prefLanguage.equals(new Locale("zh_tw").getLanguage()))
            returnprefString = "ChineseTraditional";
        if (prefLanguage.equals(new Locale("ja").getLanguage()))
            returnprefString = "Japanese";
        if (prefLanguage.equals(new Locale("ko").getLanguage()))
            returnprefString = "Korean";

        return returnprefString;
    }

    /**
     * Returns the playlist address for the preferred-language name. Both Chinese variants share
     * one stream, and any name without a branch falls through to the same stream as English.
     */
    public static String getLiveStreamURL() {
        String strPrefLang = getPreferredLanguageString();
        if (strPrefLang.equals("English"))
            return "https://www.radiomast.io/stream/844b0a81-f4b9-485e-adaa-aab8d3ea9f7f/listen.m3u";

        if (strPrefLang.equals("Spanish"))
            return "https://www.radiomast.io/stream/475ebed1-595e-4717-b888-64fe8fc6b09f/listen.m3u";

        if (strPrefLang.equals("Portuguese"))
            return "https://www.radiomast.io/stream/ec065d59-f358-48c9-a288-4efc797e5860/listen.m3u";

        if (strPrefLang.equals("ChineseSimplified") || strPrefLang.equals("ChineseTraditional"))
            return "https://www.radiomast.io/stream/ce298b32-8776-4192-9900-092f44b63e7f/listen.m3u";

        if (strPrefLang.equals("Japanese"))
            return "https://www.radiomast.io/stream/a622d414-52a6-4426-b3b8-ed2a4dbb704b/listen.m3u";

        if (strPrefLang.equals("Korean"))
            return "https://www.radiomast.io/stream/678de728-1691-4eb7-bf37-057bcc9b12f5/listen.m3u";

        if (strPrefLang.equals("German"))
            return "https://www.radiomast.io/stream/79ce8dd0-c0e9-4443-b887-0fdc1617f8bc/listen.m3u";

        if (strPrefLang.equals("Russian"))
            return "https://www.radiomast.io/stream/1f7e18dd-42dc-4869-9785-a9800456b9e3/listen.m3u";

        return "https://www.radiomast.io/stream/844b0a81-f4b9-485e-adaa-aab8d3ea9f7f/listen.m3u";
    }



    /**
     * Reads the device locale rather than the app preference and returns the language's own name
     * for display. Only the language part is compared, so pt-BR and pt-PT both give Português. Any
     * zh locale first takes the simplified branch, and the later TW check overrides it: zh-TW
     * gives 繁體中文, while zh-HK stays 简体中文.
     */
    public static String getCurrentLanguage() {
        Locale currentLocale = Locale.getDefault();
        String currentLanguage = currentLocale.getLanguage();
        String returnCurrentString = "English";
        if (currentLanguage.equals(new Locale("en_us").getLanguage()))
            returnCurrentString = "English";
        if (currentLanguage.equals(new Locale("es").getLanguage()))
            returnCurrentString = "Español";
        if (currentLanguage.equals(new Locale("pt", "br").getLanguage()))
            returnCurrentString = "Português";
        if (currentLanguage.equals(new Locale("de").getLanguage()))
            returnCurrentString = "Deutsch";
        if (currentLanguage.equals(new Locale("ru").getLanguage()))
            returnCurrentString = "Русский";
        // The device locale has the bare language code, so Chinese is told apart by its country.
        if (currentLanguage.equals(new Locale("zh", "cn").getLanguage()))
            returnCurrentString = "简体中文";
        if (currentLanguage.equals("zh") && currentLocale.getCountry().equals("TW"))
            returnCurrentString = "繁體中文";
        if (currentLanguage.equals(new Locale("ja").getLanguage()))
            returnCurrentString = "日本語";
        if (currentLanguage.equals(new Locale("ko").getLanguage()))
            returnCurrentString = "한국어";

        return returnCurrentString;
    }

    /**
     * Maps the preferred-language name to its native spelling. English and every name without a
     * branch keep the English default.
     */
    public static String getTranslatedLanguage() {
        String currentLanguage = getPreferredLanguageString();
        String returnCurrentString = "English";
        if (currentLanguage.equals("Spanish"))
            returnCurrentString = "Español";
        if (currentLanguage.equals("Portuguese"))
            returnCurrentString = "Português";
        if (currentLanguage.equals("German"))
            returnCurrentString = "Deutsch";
        if (currentLanguage.equals("Russian"))
            returnCurrentString = "Русский";
        if (currentLanguage.equals("ChineseSimplified"))
            returnCurrentString = "简体中文";
        if (currentLanguage.equals("ChineseTraditional"))
            returnCurrentString = "繁體中文";
        if (currentLanguage.equals("Japanese"))
            returnCurrentString = "日本語";
        if (currentLanguage.equals("Korean"))
            returnCurrentString = "한국어";

        return returnCurrentString;
    }

    /*
     * Whether there is an active network connection
     * 
     */
    public static boolean isNetworkAvailable() {
        // Uses the application context, so this works from any class, not only from an activity.
        ConnectivityManager connectivityManager = (ConnectivityManager) ContextGetter.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means the system reports no active network at all; no further connection
        // state is checked.
        return activeNetworkInfo != null;
    }

    /**
     * To dynamically get a string from the resources
     */
    public static int getStringIdentifier(Context context, String name) {
        // Looks the name up among this package's string resources. It returns 0 when no such
        // string exists, so callers should check the id before passing it to getString.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Picks the banner image for the preferred language. Both Chinese variants share one picture,
     * and every other name falls back to the English image.
     */
    public static String getLiveStreamPicture() {
        String currentLanguage = getPreferredLanguageString();
        if (currentLanguage.equals("Spanish"))
            return "https://dralelio.b-cdn.net/androidtv/Spanish.jpg";
        if (currentLanguage.equals("Portuguese"))
            return "https://dralelio.b-cdn.net/androidtv/Portuguese.jpg";
        if (currentLanguage.equals("German"))
            return "https://dralelio.b-cdn.net/androidtv/German.jpg";
        if (currentLanguage.equals("Russian"))
            return "https://dralelio.b-cdn.net/androidtv/Russian.jpg";
        if (currentLanguage.equals("ChineseSimplified"))
            return "https://dralelio.b-cdn.net/androidtv/Chinese.jpg";
        if (currentLanguage.equals("ChineseTraditional"))
            return "https://dralelio.b-cdn.net/androidtv/Chinese.jpg";
        if (currentLanguage.equals("Japanese"))
            return "https://dralelio.b-cdn.net/androidtv/Japanese.jpg";
        if (currentLanguage.equals("Korean"))
            return "https://dralelio.b-cdn.net/androidtv/Korean.jpg";

        return "https://dralelio.b-cdn.net/androidtv/English.jpg";
    }

    /*
     * Builds a short description of the device and OS for debugging
     */
    public static String showSystemInfo() {
        
        /* Initialize output String. */ 
    	 String logOutput = "********** Debug-infos:\n";
        
         /* Output device and OS info. */ 
    	 logOutput += " OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
    	 logOutput += "\n OS API Level: " + Build.VERSION.SDK_INT;
    	 logOutput += "\n Device: " + android.os.Build.DEVICE;
    	 logOutput += "\n Model (and Product): " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT + ")";
        
         // The text ends without a newline, so callers appending more lines must add one.
         return logOutput;
    }
    
    /**
     * Using SharedPreferences in the Android platform we can easily provide a global value between all files, using the context will be essential
     */
    private void NSUserDefaultsEquivalentInAndroidSampleCode() {
        
		// Writes 12 under "var1" in the private "MyPreferences" file, then reads it back. commit()
		// blocks until the write is stored and returns whether it succeeded, so the following
		// getInt sees 12.
		Context context = ContextGetter.getAppContext();
		SharedPreferences sharedPref =  context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("var1", 12);
        editor.commit();
        int storedValue = sharedPref.getInt("var1", 0);
    }

}

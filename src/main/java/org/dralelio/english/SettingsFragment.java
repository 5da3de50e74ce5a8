/*
 * Shows a language-choice preference screen and, when one of nine entries is clicked, switches the
 * app's locale, saves the choice and closes the host activity. onCreate inflates the preference
 * XML and registers this fragment as the click listener of each language entry. onPreferenceClick
 * maps the clicked key to a stored value plus language and region codes and hands them to
 * setLanguage. setLanguage changes the default locale and this fragment's Resources configuration,
 * writes the value under LANGUAGE_SETTING in the default SharedPreferences, then sets result
 * LANGUAGE_CHANGED and finishes the activity.
 */
package org.dralelio.english;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.dralelio.english.utils.ContextGetter;
import org.dralelio.player.english.R;

public class SettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {

    /**
     * Key under which setLanguage stores the chosen value, such as "pt_br", in the default
     * SharedPreferences.
     */
    public static final String LANGUAGE_SETTING = "lang_setting";

    /**
     * Result code the host activity gets through setResult just before it finishes, after any
     * language switch.
     */
    public static final int LANGUAGE_CHANGED = 1000;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is set again each time the fragment comes back into
        // view.
        getActivity().setTitle(R.string.language_selection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // A null preference is turned into an empty key instead of causing a NullPointerException
        // on equals below.
        String key = preference != null ? preference.getKey() : "";

        // Keys are compared with their resource strings in order and the first match wins; for
        // example, the Brazilian Portuguese key passes stored value "pt_br", language "pt" and
        // region "br".
        if (key.equals(getString(R.string.pref_key_language_en))) {
            return setLanguage("en_us", "en", "us");

        } else if (key.equals(getString(R.string.pref_key_language_es))) {
            return setLanguage("es", "es", "");

        } else if (key.equals(getString(R.string.pref_key_language_pt))) {
            return setLanguage("pt_br", "pt", "br");

        } else if (key.equals(getString(R.string.pref_key_language_de))) {
            return setLanguage("de", "de", "");

        } else if (key.equals(getString(R.string.pref_key_language_ru))) {
            return setLanguage("ru", "ru", "");

        } else if (key.equals(getString(R.string.pref_key_language_zh_cn))) {
            return setLanguage("zh_cn", "zh", "cn");

        } else if (key.equals(getString(R.string.pref_key_language_zh_tw))) {
            return setLanguage("zh_tw", "zh", "tw");

        } else if (key.equals(getString(R.string.pref_key_language_ja))) {
            return setLanguage("ja", "ja", "");

        } else if (key.equals(getString(R.string.pref_key_language_ko))) {
            return setLanguage("ko", "ko", "");
        }

        // Returning false reports the click as not handled, so nothing is saved and the activity
        // stays open.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before the findPreference calls, since without the inflated XML they would
        // return null and the listener calls would throw.
        addPreferencesFromResource(R.xml.settings);

        // Registers this fragment for the same nine keys checked in onPreferenceClick; a language
        // added there needs a line here too, and the settings XML must contain each key or
        // findPreference returns null.
        findPreference(getString(R.string.pref_key_language_en)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.pref_key_language_es)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.pref_key_language_pt)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.pref_key_language_de)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.pref_key_language_ru)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.pref_key_language_zh_cn)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.pref_key_language_zh_tw)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.pref_key_language_ja)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.pref_key_language_ko)).setOnPreferenceClickListener(this);
    }

    /**
     * Always returns true. The order matters: the locale is applied and the choice committed
     * before finish, so the stored value exists before the activity goes away.
     */
    boolean setLanguage(String prefLangValue, String language, String region) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        // For ("zh", "tw") this builds locale zh_TW, since Locale upper-cases the region.
        Locale newLocale = new Locale(language, region);
        conf.locale = newLocale;
        // Besides building a context, this call changes the process-wide default Locale.
        updateResources(ContextGetter.getAppContext(), language, region);
        // Pushes the changed configuration into this fragment's Resources, so later getString
        // calls here resolve in the new language.
        res.updateConfiguration(conf, dm);
        // commit writes synchronously and returns after the write, before setResult and finish
        // run.
        preferences.edit().putString(LANGUAGE_SETTING, prefLangValue).commit();
        getActivity().setResult(LANGUAGE_CHANGED);
        getActivity().finish();
        return true;
    }

    /**
     * Apart from Locale.setDefault, the passed context is not changed; the new locale lives only
     * in the returned context, built from a copy of its configuration.
     */
    private Context updateResources(Context context, String language,
                                    String region) {
        Locale locale = new Locale(language, region);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        // Copying leaves the context's own Configuration object untouched when setLocale runs.
        Configuration configuration = new Configuration(res.getConfiguration());
        configuration.setLocale(locale);

        context = context.createConfigurationContext(configuration);
        return context;

    }
}

/*
 * Checks the language settings against Common. Clicking each language preference in a newly built
 * SettingsActivity must leave Common.getPreferredLanguageString reporting the matching language
 * name. With a changed default Locale, Common.getCurrentLanguage must name the language in its own
 * script. The second test restores the device Locale in a finally block, so a failing assertion
 * cannot leave a changed default behind for later tests.
 */
package org.dralelio.english;

import static org.junit.Assert.assertEquals;

import android.preference.Preference;

import java.util.Locale;

import org.dralelio.english.utils.Common;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageChoiceTest {

    /** Each entry of the language list must reach Common under its own name. */
    @Test
    public void everyChoiceIsReadBackAsItsLanguage() {
        // Each pair is a preference key suffix and the name Common must then report.
        String[][] choices = {{"en", "English"}, {"es", "Spanish"}, {"pt", "Portuguese"}, {"de", "German"},
                {"ru", "Russian"}, {"zh_cn", "ChineseSimplified"}, {"zh_tw", "ChineseTraditional"},
                {"ja", "Japanese"}, {"ko", "Korean"}};
        for (String[] choice : choices) {
            // A new SettingsActivity for each choice. Its fragment is the one onCreate placed in
            // android.R.id.content.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
            // Keys are "pref_key_language_" plus the code; for example, "pref_key_language_zh_cn".
            Preference preference = fragment.findPreference("pref_key_language_" + choice[0]);
            // The listener is invoked directly, with no real tap.
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            assertEquals(choice[1], Common.getPreferredLanguageString());
            if (choice[0].startsWith("zh")) {
                // Both Chinese languages share one stream.
                assertEquals("https://www.radiomast.io/stream/ce298b32-8776-4192-9900-092f44b63e7f/listen.m3u",
                        Common.getLiveStreamURL());
            }
        }
    }

    /** The device's own language is named in its script, Portuguese and Chinese too. */
    @Test
    public void deviceLanguageIsNamedInItsOwnScript() {
        Locale device = Locale.getDefault();
        try {
            String[][] locales = {{"pt", "BR", "Português"}, {"zh", "CN", "简体中文"}, {"zh", "TW", "繁體中文"}, {"de", "DE", "Deutsch"}};
            for (String[] locale : locales) {
                // For example, pt with BR must give "Português".
                Locale.setDefault(new Locale(locale[0], locale[1]));
                assertEquals(locale[2], Common.getCurrentLanguage());
            }
        } finally {
            // Restores the device locale even when an assertion fails.
            Locale.setDefault(device);
        }
    }
}

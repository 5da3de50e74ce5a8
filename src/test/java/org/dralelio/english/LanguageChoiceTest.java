package org.dralelio.english;

import static org.junit.Assert.assertEquals;

import android.preference.Preference;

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
        String[][] choices = {{"en", "English"}, {"es", "Spanish"}, {"pt", "Portuguese"}, {"de", "German"},
                {"ru", "Russian"}, {"zh_cn", "ChineseSimplified"}, {"zh_tw", "ChineseTraditional"},
                {"ja", "Japanese"}, {"ko", "Korean"}};
        for (String[] choice : choices) {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
            Preference preference = fragment.findPreference("pref_key_language_" + choice[0]);
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            assertEquals(choice[1], Common.getPreferredLanguageString());
            if (choice[0].startsWith("zh")) {
                // Both Chinese languages share one stream.
                assertEquals("https://www.radiomast.io/stream/ce298b32-8776-4192-9900-092f44b63e7f/listen.m3u",
                        Common.getLiveStreamURL());
            }
        }
    }
}

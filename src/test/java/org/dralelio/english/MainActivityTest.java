/*
 * Drives MainActivity under Robolectric. Each test starts it, optionally with a stored language,
 * waits for the background parsers through Waiting, and then checks views, started intents, toasts
 * and dialogs. start() finds the activity left on screen by comparing the resumed activities
 * before and after the build, because a first start in another language recreates the activity.
 * select() calls the drawer's item handler directly and returns the next started intent, or null
 * when nothing was started. The error tests make the device look offline, or run inside
 * Waiting.withoutServerFiles with the JSON paths they name, and expect the error 1001 toast.
 */
package org.dralelio.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;

import android.os.Looper;

import org.dralelio.player.english.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Assigned fresh in setUp before every test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built in the test, so it comes before every parser a start
        // launches.
        Waiting.trackParsers();
    }

    private MainActivity start(String language) {
        // Null writes nothing and leaves lang_setting as the test found it. commit() writes
        // synchronously, so the value is stored before the activity is built.
        if (language != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lang_setting", language).commit();
        }
        // Copied before the build so the activity it adds can be found by difference afterwards.
        Collection<Activity> before = new ArrayList<>(resumed());
        Robolectric.buildActivity(MainActivity.class).setup();
        Waiting.forParsers();
        // The first start in another language than the device's recreates the activity.
        Collection<Activity> now = new ArrayList<>(resumed());
        now.removeAll(before);
        // Takes the one new resumed activity; if none was added, next() throws
        // NoSuchElementException.
        return (MainActivity) now.iterator().next();
    }

    private static Collection<Activity> resumed() {
        return ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
    }

    private Intent select(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the handler directly instead of tapping, so the drawer never has to be opened.
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        Waiting.forParsers();
        // Returns null when nothing was started. It also consumes the intent, so each select sees
        // only the one it caused.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startShowsMainScreen() {
        MainActivity activity = start(null);
        assertNotNull(activity.findViewById(R.id.mainToolbar));
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertEquals("Language", ((Button) activity.findViewById(R.id.set_language)).getText().toString());
        assertNotNull(activity.findViewById(R.id.volumeBar));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playButton).getVisibility());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Counts every drawer item, links and info entries alike; adding or removing an item
        // changes this number.
        assertEquals(10, nav.getMenu().size());
        assertEquals("Stations", nav.getMenu().findItem(R.id.nav_stations).getTitle().toString());

        // The event button's text and its link are the English ones, and a click opens the page
        // with ACTION_VIEW.
        Button events = activity.findViewById(R.id.events_button);
        assertEquals(View.VISIBLE, events.getVisibility());
        assertEquals("Join the sharing week", events.getText().toString());
        events.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.radio-app.example/en/sharing-week", opened.getDataString());
    }

    @Test
    public void eventAndBannerHiddenWhenNotOfferedInTheLanguage() {
        // German has neither an event nor a banner, so all three views must be GONE, not just
        // INVISIBLE.
        MainActivity activity = start("de");
        assertEquals(View.GONE, activity.findViewById(R.id.events_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgViewGoodNewsDay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.good_news_button).getVisibility());
    }

    @Test
    public void bannerTapSharesTheEvent() {
        MainActivity activity = start(null);
        ImageView banner = activity.findViewById(R.id.imgViewGoodNewsDay);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Taps only after the banner's drawable is no longer the placeholder, meaning the picture
        // has loaded.
        Waiting.until(() -> shadowOf(banner.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
        banner.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Sharing goes through a chooser that wraps an ACTION_SEND whose text is the event page.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.radio-app.example/en/good-news-day", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Uses the 360 x 640 dp xhdpi screen for this test only, the same qualifiers as StartApp.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void bannerButtonOpensTheEventPage() {
        MainActivity activity = start("es");
        Button button = activity.findViewById(R.id.good_news_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Jornada de puertas abiertas", button.getText().toString());
        button.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.radio-app.example/es/open-house", opened.getDataString());
    }

    @Test
    public void serverErrorsShowNoEventAndLinksReportThem() {
        // With the three listed files unavailable, the event button and banner stay GONE. A drawer
        // link then starts nothing and shows error 1001.
        Waiting.withoutServerFiles(() -> {
            MainActivity activity = start(null);
            assertEquals(View.GONE, activity.findViewById(R.id.events_button).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.imgViewGoodNewsDay).getVisibility());
            assertNull(select(activity, R.id.nav_facebook));
            assertEquals(app.getString(R.string.error_json_1001), ShadowToast.getTextOfLatestToast());
        }, "content-cdn.example/apple/ShareathonEvents.json", "content-cdn.example/apple/EventsWithBanners.json",
                "cdn.radio-app.example/android/URLs.json");
    }

    @Test
    public void locksAreTakenOnceAndReleasedOnDestroy() {
        // Uses a controller instead of start() so the whole lifecycle can be driven step by step.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Waiting.forParsers();
        // The latest wake lock created is taken to be the one the activity acquired at start.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        // A full stop-and-return cycle runs before destroy; afterwards the lock taken at start
        // must no longer be held.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        assertFalse(first.isHeld());
    }

    @Test
    public void castSessionErrorIsShown() throws Exception {
        MainActivity activity = start(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the device look offline for everything after this line.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The listener is a private field reached by reflection, so renaming
        // mSessionManagerListener breaks this test at run time, not at compile time.
        Field field = MainActivity.class.getDeclaredField("mSessionManagerListener");
        field.setAccessible(true);
        ((SessionManagerListener) field.get(activity)).onSessionStarted(null, "session");
        Waiting.forParsers();
        assertEquals(app.getString(R.string.error_json_1001), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerLinksOpenTheLanguagesURLs() {
        MainActivity activity = start(null);
        // Each drawer link opens its English URL with the item's own path.
        assertEquals("https://www.radio-app.example/en/facebook", select(activity, R.id.nav_facebook).getDataString());
        assertEquals("https://www.radio-app.example/en/stations", select(activity, R.id.nav_stations).getDataString());

        // Second start, in German. start() picks the German activity out because the English one
        // is still resumed.
        activity = start("de");
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The German drawer titles the stations item differently, and its links use the de path.
        assertEquals("Ways to listen", nav.getMenu().findItem(R.id.nav_stations).getTitle().toString());
        assertEquals("https://www.radio-app.example/de/apps", select(activity, R.id.nav_stations).getDataString());
        assertEquals("https://www.radio-app.example/de/give", select(activity, R.id.nav_give).getDataString());
    }

    @Test
    public void drawerLinkOfflineShowsErrorAndOpensNothing() {
        MainActivity activity = start(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // While offline the link starts nothing and the 1001 error is shown as a toast.
        assertNull(select(activity, R.id.nav_twitter));
        assertEquals(app.getString(R.string.error_json_1001), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendInfoAndLogo() {
        MainActivity activity = start(null);
        Intent chooser = select(activity, R.id.nav_recommend);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The recommendation text ends with the app's package as the id parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=org.dralelio.player.english"));

        select(activity, R.id.nav_info);
        // Advances the main looper 500 ms so delayed work from the info item runs before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The about message must include the version name, so this assertion has to follow the
        // build's version.
        assertTrue(shadowOf(about).getMessage().toString().contains("Version Name: 10.8.1"));

        // The logo opens the site's home page.
        activity.findViewById(R.id.logo).performClick();
        assertEquals("http://www.radio-app.example", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void choosingALanguageSavesItAndRestartsMain() {
        MainActivity main = start(null);
        // The language button starts SettingsActivity for a result with request code 1000.
        main.findViewById(R.id.set_language).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, request.requestCode);
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());

        // Built from the very intent main sent, as the system would build it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference spanish = fragment.findPreference(app.getString(R.string.pref_key_language_es));
        assertTrue(spanish.getOnPreferenceClickListener().onPreferenceClick(spanish));
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(app).getString("lang_setting", null));
        // The same 1000 serves as both request code and result code, and the test hands it back to
        // main below.
        assertEquals(1000, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());

        // Delivers the result as if settings had just returned. Main must then start a new
        // MainActivity and finish itself.
        shadowOf(main).receiveResult(request.intent, 1000, null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}

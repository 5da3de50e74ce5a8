/*
 * Robolectric tests of the on-demand program list: loading it from JSON, showing programs with
 * their days, opening the player, and reloading. setUp installs the parser tracker before any
 * activity is built, since Waiting.trackParsers must be in place before the app starts its
 * AsyncTasks, and each load is followed by Waiting.forParsers so the adapter is set before
 * assertions. openFromDrawer goes the user's way, selecting the drawer entry in MainActivity and
 * building the list from the intent it started. Further tests cover reload creating a new adapter,
 * a failed reload keeping the old one with an error toast, and an offline start leaving the list
 * without an adapter.
 */
package org.dralelio.english.ondemand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.dralelio.english.MainActivity;
import org.dralelio.english.Waiting;
import org.dralelio.player.english.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnDemandProgramsActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets the stored parser crash and counts every AsyncTask started afterwards.
        Waiting.trackParsers();
    }

    /** Opens the list from the drawer of the started app. */
    private OnDemandProgramsActivity openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the parsers MainActivity starts finish and deliver their results before the drawer
        // is used.
        Waiting.forParsers();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_ondemand));
        // Advances the main looper half a second so posted or delayed work of the drawer
        // selection, such as starting the list, has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OnDemandProgramsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the list activity is built from that recorded
        // intent.
        OnDemandProgramsActivity list = Robolectric.buildActivity(OnDemandProgramsActivity.class, intent).setup().get();
        Waiting.forParsers();
        return list;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsProgramsWithTheirDaysAndADayOpensThePlayer() {
        OnDemandProgramsActivity activity = openFromDrawer();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The served programs.json holds two programs, with three and four days.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Morning Light", text(adapter.getGroupView(0, false, null, list), android.R.id.text1));
        assertEquals("Anna Example", text(adapter.getGroupView(0, false, null, list), android.R.id.text2));
        assertEquals("Evening Word", text(adapter.getGroupView(1, false, null, list), android.R.id.text1));
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals(4, adapter.getChildrenCount(1));
        // Child 1 of group 0 is the second day of the first program.
        assertEquals("Wednesday", text(adapter.getChildView(0, 1, false, null, list), android.R.id.text1));
        assertEquals("Sunday", text(adapter.getChildView(1, 3, false, null, list), android.R.id.text1));

        // Group 1 expanded: its second day is the third row.
        list.expandGroup(1);
        // Group 0 stays collapsed at flat position 0, group 1 is at 1 and its days follow at 2, 3,
        // and so on, so position 3 is group 1, child 1: Thursday.
        list.performItemClick(null, 3, 0);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(OnDemandPlayerActivity.class.getName(), player.getComponent().getClassName());
        String audio = "https://radio-cdn.example/ondemand/audio/evening-word-thursday.wav";
        assertEquals(audio, player.getDataString());
        assertEquals(audio, player.getStringExtra("ON_DEMAND_URLS"));
        assertEquals("Evening Word", player.getStringExtra("program"));
        assertEquals("Ben Sample", player.getStringExtra("speaker"));
        assertEquals("Thursday", player.getStringExtra("week_day"));
        assertEquals("A reading and a song to close the day.", player.getStringExtra("program_text"));
        assertEquals("https://radio-cdn.example/ondemand/pictures/evening-word.png", player.getStringExtra("picture_url"));
        assertEquals("https://www.radio-app.example/en/ondemand/evening-word/thursday", player.getStringExtra("web-page-url"));
    }

    @Test
    public void reloadLoadsAgainAndUpCloses() {
        OnDemandProgramsActivity activity = openFromDrawer();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter first = list.getExpandableListAdapter();
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        Waiting.forParsers();
        // A successful reload sets a new adapter instance rather than refilling the old one.
        assertNotSame(first, list.getExpandableListAdapter());
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedReloadKeepsTheListAndShowsTheError() {
        OnDemandProgramsActivity activity = openFromDrawer();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter first = list.getExpandableListAdapter();
        // Moving programs.json away makes the content server answer 404 while the reload runs; it
        // is moved back afterwards even if the body fails.
        Waiting.withoutServerFiles(() -> {
            shadowOf(activity).clickMenuItem(R.id.action_reload);
            Waiting.forParsers();
        }, "radio-cdn.example/ondemand/en/programs.json");
        // The same adapter instance proves the failed reload left the shown list untouched.
        assertSame(first, list.getExpandableListAdapter());
        assertEquals(app.getString(R.string.error_json_1001), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheParserError() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built without the drawer's intent; the activity loads on its own.
        OnDemandProgramsActivity activity = Robolectric.buildActivity(OnDemandProgramsActivity.class).setup().get();
        Waiting.forParsers();
        assertEquals(app.getString(R.string.error_json_1001), ShadowToast.getTextOfLatestToast());
        // Nothing was loaded, so no adapter was ever set.
        assertNull(((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter());
    }
}

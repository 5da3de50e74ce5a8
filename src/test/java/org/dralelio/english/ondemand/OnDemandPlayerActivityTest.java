/*
 * Robolectric tests of the on-demand player activity working with its bound OnDemandService.
 * open() creates the service, registers its binder so the activity's bind connects to that very
 * instance, builds the activity and then delivers the recorded start intent to the service by
 * hand. The service field is shared state that open() sets and that the tests and startPosition()
 * read, so open() must run before either touches it. The tests check what the player plays, what
 * the activity shows and broadcasts, how positions are saved to OnDemandDB and read back to choose
 * where playback starts, and what About and Share produce.
 */
package org.dralelio.english.ondemand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.dralelio.english.Waiting;
import org.dralelio.english.db.OnDemandDB;
import org.dralelio.english.db.Program;
import org.dralelio.player.english.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnDemandPlayerActivityTest {

    /**
     * The activity gets this both as its data URI and as an extra; the service's player is
     * expected to load exactly this URI.
     */
    private static final String AUDIO = "https://radio-cdn.example/ondemand/audio/morning-light-monday.wav";
    /**
     * Key of the stored row for this program; stored() and the inserts in the tests use it, so
     * saves made by the activity must land under it.
     */
    private static final String CODE = "MorningLightMonday";

    private Application app;
    /**
     * Replaced on every open(); null until open() has run.
     */
    private ServiceController<OnDemandService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Morning Light, Monday, as the list opens it. */
    private Intent intent() {
        // Carries the same extras that OnDemandProgramsActivityTest expects the list to put into
        // the player intent.
        return new Intent(app, OnDemandPlayerActivity.class).setData(Uri.parse(AUDIO))
                .putExtra("ON_DEMAND_URLS", AUDIO)
                .putExtra("program", "Morning Light")
                .putExtra("speaker", "Anna Example")
                .putExtra("week_day", "Monday")
                .putExtra("program_text", "A short morning talk about the day ahead.")
                .putExtra("picture_url", "https://radio-cdn.example/ondemand/pictures/morning-light.png")
                .putExtra("web-page-url", "https://www.radio-app.example/en/ondemand/morning-light/monday");
    }

    /** Opens the program and plays the host's part for the service. */
    private ActivityController<OnDemandPlayerActivity> open() {
        service = Robolectric.buildService(OnDemandService.class).create();
        // Registering the binder before setup means the bindService call made while the activity
        // starts connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OnDemandService.class), service.get().onBind(null));
        ActivityController<OnDemandPlayerActivity> controller =
                Robolectric.buildActivity(OnDemandPlayerActivity.class, intent()).setup();
        // Robolectric only records startService, so the intent is taken here and delivered to the
        // service below.
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric records a foreground start twice.
        shadowOf(app).clearStartedServices();
        assertEquals(OnDemandService.class.getName(), started.getComponent().getClassName());
        // Delivering the intent gives the service the player-position extra that startPosition()
        // reads back.
        service.withIntent(started).startCommand(0, 1);
        // A condition that is already true still idles the main looper for one 20 ms step, so work
        // posted by the start runs first.
        Waiting.until(() -> true);
        return controller;
    }

    /** Opens the program and tells where the activity asked the service to start. */
    private long startPosition() {
        open();
        // Falls back to -1 when the extra is missing, which no expected value matches.
        return service.getIntent().getLongExtra("player-position", -1);
    }

    @Test
    public void openingPlaysTheDayAndStopsLiveRadio() {
        OnDemandPlayerActivity activity = open().get();
        assertEquals(AUDIO, service.get().player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Monday", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Morning Light", ((TextView) activity.findViewById(R.id.programNameTextView)).getText().toString());
        assertEquals("Anna Example", ((TextView) activity.findViewById(R.id.speakerTextView)).getText().toString());
        boolean stopSent = false;
        // Any one matching broadcast is enough; LiveRadioTest checks that the live player reacts
        // only to code 5.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            stopSent |= "org.dralelio.stop.live.player".equals(broadcast.getAction())
                    && broadcast.getIntExtra("StopLivePlayer", 0) == 5;
        }
        assertTrue(stopSent);
        ImageView picture = activity.findViewById(R.id.imgViewHeaderOnDemand);
        // The header picture loads off the main thread, so the test waits until the drawable is no
        // longer the placeholder.
        Waiting.until(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
    }

    private Program stored() {
        // A new OnDemandDB on each call, so every read sees what the activity's own instance has
        // saved.
        return new OnDemandDB().getProgramWithCode(CODE);
    }

    @Test
    public void positionIsStoredReplacedAndResumed() {
        ActivityController<OnDemandPlayerActivity> controller = open();
        ExoPlayer player = service.get().player;
        // The program plays to its end, which stores the duration as the position (once the
        // Last-Modified date has come; until then a new run is started).
        Waiting.until(() -> {
            Program program = stored();
            // 2000 ms is the test audio's length; currentTime equal to it means the end-of-program
            // save has happened.
            if (program != null && program.getCurrentTime() == 2000) {
                return true;
            }
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                // Restarting after STATE_ENDED gives the player another run to the end until the
                // save arrives.
                player.seekTo(0);
            }
            return false;
        });
        assertEquals(2000, stored().getDuration());

        // A later READY (the first one after loading saves nothing) replaces the stored position.
        player.setPlayWhenReady(false);
        Waiting.until(() -> {
            if (stored().getCurrentTime() == 1200) {
                return true;
            }
            // Each seek brings the player back to READY, which saves the position; the seek
            // repeats until 1200 is stored.
            player.seekTo(1200);
            return false;
        });

        // Up finishes the activity and releases the service's player, which the null check
        // confirms.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertTrue(controller.get().isFinishing());
        assertNull(service.get().player);
        // (Not paused further: Robolectric's unbindService calls onServiceDisconnected, which
        // unbinds again, without end.)

        assertEquals(1200, startPosition());
        // The player must really reach the resumed position, not just be told it.
        Waiting.until(() -> service.get().player.getCurrentPosition() >= 1200);
    }

    @Test
    public void oldOrFinishedPositionStartsFromTheBeginning() {
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Formatted like an HTTP Last-Modified header, GMT and English names, to match the dates
        // the program row stores.
        String now = httpDate.format(new Date());
        // Each save opens the database anew, as the activity's do.
        new OnDemandDB().insertProgram(CODE, "Morning Light", "Monday", "Mon, 01 Dec 2025 10:00:00 GMT", 2000, 700);
        assertEquals(0, startPosition());
        // A position equal to the duration (2000 of 2000) counts as finished, so the start is 0
        // again.
        new OnDemandDB().insertProgram(CODE, "Morning Light", "Monday", now, 2000, 2000);
        assertEquals(0, startPosition());
        // A current date and a position inside the program: 700 is resumed.
        new OnDemandDB().insertProgram(CODE, "Morning Light", "Monday", now, 2000, 700);
        assertEquals(700, startPosition());

        // One instance serves several saves and reads.
        OnDemandDB db = new OnDemandDB();
        db.insertProgram(CODE, "Morning Light", "Monday", now, 2000, 500);
        db.insertProgram(CODE, "Morning Light", "Monday", now, 2000, 900);
        // The second insert for the same code replaces the first, so the read returns 900, not
        // 500.
        assertEquals(900, db.getProgramWithCode(CODE).getCurrentTime());
    }

    @Test
    public void upBeforeTheServiceConnectsCloses() {
        // Binding to the service now fails, so the service never connects and Up must still close
        // the activity.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, OnDemandService.class));
        OnDemandPlayerActivity activity = Robolectric.buildActivity(OnDemandPlayerActivity.class, intent()).setup().get();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheProgramTextAndShareSendsThePage() {
        OnDemandPlayerActivity activity = open().get();
        activity.findViewById(R.id.btnAbout).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A short morning talk about the day ahead.", shadowOf(about).getMessage().toString());
        assertEquals("Morning Light", shadowOf(about).getTitle().toString());

        // Share sends a chooser wrapping a send intent whose text is the page URL, a blank line,
        // then the program text.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.radio-app.example/en/ondemand/morning-light/monday\n\n"
                + "A short morning talk about the day ahead.", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

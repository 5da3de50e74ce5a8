/*
 * Robolectric tests of MainActivity's live radio controls and their link to LiveStreamService.
 * Each test starts a fresh MainActivity; the play button's taps show up as recorded service starts
 * carrying a playStop extra, which the tests take with nextServiceIntent and, where the service
 * matters, deliver through a ServiceController. The tests check the stream picked from the
 * language preference, an offline tap, the stop broadcast with its code, and the volume bar
 * driving STREAM_MUSIC and the speaker icon.
 */
package org.dralelio.english.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.dralelio.english.MainActivity;
import org.dralelio.english.Waiting;
import org.dralelio.player.english.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {

    private Application app;
    private MainActivity activity;
    private ImageButton playButton;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        playButton = activity.findViewById(R.id.playButton);
    }

    private Intent nextServiceIntent() {
        // Takes the next recorded start, so each tap's intent is consumed once and the next call
        // sees the following one.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LiveStreamService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private int icon(ImageButton button) {
        // Icons are compared by the resource id the drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playStartsThePreferredStreamAndSecondTapStops() {
        playButton.performClick();
        Intent play = nextServiceIntent();
        assertEquals("play", play.getStringExtra("playStop"));
        assertEquals(R.drawable.ic_media_pause, icon(playButton));
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());

        ServiceController<LiveStreamService> service =
                Robolectric.buildService(LiveStreamService.class, play).create().startCommand(0, 1);
        // The player may not exist yet right after the start, and its media item is read next.
        Waiting.until(() -> service.get().player != null);
        // The stream used with no lang_setting stored.
        assertEquals("https://streams.radiomast.io/844b0a81-f4b9-485e-adaa-aab8d3ea9f7f",
                service.get().player.getCurrentMediaItem().localConfiguration.uri.toString());

        playButton.performClick();
        Intent stop = nextServiceIntent();
        assertEquals("stop", stop.getStringExtra("playStop"));
        assertEquals(R.drawable.ic_media_play, icon(playButton));
        // Delivering stop releases the player and makes the service stop itself.
        service.withIntent(stop).startCommand(0, 2);
        assertNull(service.get().player);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The next play follows the language chosen meanwhile.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lang_setting", "es").commit();
        playButton.performClick();
        // The same service instance takes the new play with a new start id.
        service.withIntent(nextServiceIntent()).startCommand(0, 3);
        Waiting.until(() -> service.get().player != null);
        assertEquals("https://streams.radiomast.io/475ebed1-595e-4717-b888-64fe8fc6b09f",
                service.get().player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void offlineTapStartsNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        playButton.performClick();
        assertEquals("No Internet...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(R.drawable.ic_media_play, icon(playButton));
    }

    @Test
    public void stopBroadcastStopsOnlyWithCodeFive() {
        playButton.performClick();
        nextServiceIntent();

        activity.sendBroadcast(new Intent("org.dralelio.stop.live.player").putExtra("StopLivePlayer", 3));
        // Idles the looper so the broadcast with code 3 is handled before checking that it started
        // nothing.
        Waiting.until(() -> true);
        assertNull(shadowOf(app).getNextStartedService());

        activity.sendBroadcast(new Intent("org.dralelio.stop.live.player").putExtra("StopLivePlayer", 5));
        // Code 5 makes the activity send a stop; waiting until that start is recorded.
        Waiting.until(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("stop", nextServiceIntent().getStringExtra("playStop"));
        assertEquals(R.drawable.ic_media_play, icon(playButton));
    }

    @Test
    public void volumeBarSetsVolumeAndSpeakerIconAndKeysMoveTheBar() {
        SeekBar bar = activity.findViewById(R.id.volumeBar);
        ImageButton speaker = activity.findViewById(R.id.speaker);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Pairs of volume and expected icon: 0 to 4 show speaker_0, 5 to 7 speaker_33, 8 to 10
        // speaker_66 and 11 to 12 speaker_99; the last two steps check going down to 0 and back
        // up.
        int[][] steps = {{4, R.drawable.speaker_0}, {5, R.drawable.speaker_33}, {7, R.drawable.speaker_33},
                {8, R.drawable.speaker_66}, {10, R.drawable.speaker_66}, {11, R.drawable.speaker_99},
                {12, R.drawable.speaker_99}, {0, R.drawable.speaker_0}, {11, R.drawable.speaker_99}};
        for (int[] step : steps) {
            bar.setProgress(step[0]);
            // Bar progress is written straight to the music volume, one to one.
            assertEquals(step[0], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals("progress " + step[0], step[1], icon(speaker));
        }

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // The bar was left at 11; after the volume is set to 9, the volume-up handler returns
        // false, leaving the key unconsumed, and moves the bar to the current volume 9.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(9, bar.getProgress());
    }
}

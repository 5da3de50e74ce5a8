/*
 * Runs ExoPlayer inside a foreground service. Each start command posts the notification, releases
 * any earlier player and builds a new one from the intent, so a second start replaces the program
 * instead of queueing it. Bound clients get a LocalBinder whose getServerInstance returns the
 * service itself. That gives them direct access to the public player and playerPosition fields and
 * to releasePlayer. The player is released again when the service is destroyed.
 */
package org.dralelio.english.ondemand;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import org.dralelio.player.english.R;

/**
 * Foreground service that plays one on-demand program for OnDemandPlayerActivity: the intent's
 * data is the audio, "player-position" (ms) where it starts.
 */
public class OnDemandService extends Service {

    private static final String CHANNEL_ID = "on_demand_player";
    /**
     * The same id on every start updates one notification rather than adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    public ExoPlayer player;
    /**
     * Set only from the start intent; nothing here updates it while playback advances.
     */
    public long playerPosition;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OnDemandService getServerInstance() {
            return OnDemandService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is rebuilt from this intent, so its title and text follow the newest
        // program.
        startForeground(NOTIFICATION_ID, buildNotification(intent));
        // The earlier player is stopped and released first; without this, the old program, set to
        // play when ready, would keep sounding alongside the new one.
        releasePlayer();
        // A missing extra starts playback at 0 ms. For example, 90000 starts 1.5 minutes in.
        playerPosition = intent.getLongExtra("player-position", 0L);
        player = new ExoPlayer.Builder(this).build();
        player.setMediaItem(MediaItem.fromUri(intent.getData()), playerPosition);
        player.prepare();
        player.setPlayWhenReady(true);
        // The system will not restart the service with a null intent, which the reads above would
        // not handle.
        return START_NOT_STICKY;
    }

    private Notification buildNotification(Intent intent) {
        // Channels exist only from Android O. Creating the same channel again on later starts,
        // with the same values, changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.onDemand_header), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // For example, speaker "A" and day "Monday" give the text "A - Monday". A missing extra
        // appears as "null" through string concatenation.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_media_play)
                .setContentTitle(intent.getStringExtra("program"))
                .setContentText(intent.getStringExtra("speaker") + " - " + intent.getStringExtra("week_day"))
                .build();
    }

    public void releasePlayer() {
        // The field is cleared after release, so a second call, for example from a new start and
        // then onDestroy, does nothing.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}

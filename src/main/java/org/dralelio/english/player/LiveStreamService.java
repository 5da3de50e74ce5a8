package org.dralelio.english.player;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dralelio.english.utils.Common;

/**
 * Plays the live stream of the preferred language. MainActivity starts it with the extra
 * "playStop": "play" reads the m3u playlist of Common.getLiveStreamURL() and plays the stream it
 * names, "stop" releases the player and stops the service.
 */
public class LiveStreamService extends Service {

    private static final String TAG = LiveStreamService.class.getSimpleName();

    ExoPlayer player;
    private boolean playing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String playStop = intent.getStringExtra("playStop");
        if ("play".equals(playStop)) {
            playing = true;
            final String playlistURL = Common.getLiveStreamURL();
            new Thread(() -> {
                final String streamURL = readStreamURL(playlistURL);
                handler.post(() -> startPlayer(streamURL));
            }).start();
        } else if ("stop".equals(playStop)) {
            playing = false;
            releasePlayer();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void startPlayer(String streamURL) {
        // A stop that came while the playlist was loading wins.
        if (!playing || streamURL == null) {
            return;
        }
        releasePlayer();
        player = new ExoPlayer.Builder(this).build();
        player.setMediaItem(MediaItem.fromUri(streamURL));
        player.prepare();
        player.play();
    }

    /**
     * The first line of the playlist that is not empty and not a comment is the stream.
     */
    private static String readStreamURL(String playlistURL) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(playlistURL).openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    return line;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "playlist " + playlistURL, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

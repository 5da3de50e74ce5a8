/*
 * Plays one on-demand audio program through a started and bound OnDemandService and remembers how
 * far the listener got. onCreate reads the program details from the launching intent, fetches the
 * audio file's Last-Modified header on a background thread, broadcasts a stop request to the live
 * player, registers Cast listeners and then starts and binds the service. Once the binder arrives,
 * the service's player is attached to the PlayerView, and this activity listens to its playback
 * states. Positions go to OnDemandDB on later ready states, at the end of the program and on each
 * exit path, but only once a Last-Modified value is known. When a Cast session starts, playback
 * moves to the receiver at the local position, and from then on exits save the remote position
 * instead.
 */
package org.dralelio.english.ondemand;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.dralelio.english.db.OnDemandDB;
import org.dralelio.english.db.Program;
import org.dralelio.english.utils.Common;
import org.dralelio.english.utils.DateTimeUtils;
import org.dralelio.english.utils.PicassoCache;
import org.dralelio.english.utils.RefreshApp;
import org.dralelio.player.english.R;

/**
 * Acts as its own listener for the player's playback states and for the controller's visibility
 * changes, so both need no separate objects.
 */
public class OnDemandPlayerActivity extends AppCompatActivity implements PlayerControlView.VisibilityListener, Player.Listener {
    /**
     * These keys serve two purposes: some are read from the launching intent in onCreate, and the
     * rest label the extras of the intent sent to OnDemandService in playOnDemand.
     */
    public static final String CONTENT_ID_EXTRA = "content_id";
    public static final String CONTENT_TYPE_EXTRA = "content_type";
    public static final String PICTURE_URL = "picture_url";
    public static final String PROGRAM = "program";
    public static final String PROGRAM_TEXT = "program_text";
    public static final String PROVIDER_EXTRA = "provider";
    public static final String SPEAKER = "speaker";
    private static final String TAG = OnDemandPlayerActivity.class.getSimpleName();
    public static final String URL_TO_SHARE_WEB_PAGE = "web-page-url";
    public static final String WEEK_DAY = "week_day";
    /**
     * Written by the background thread in fetchLastModifiedDate and read on the main thread when
     * saving. It stays null until the request returns, and it stays null if the request fails, in
     * which case every save is skipped.
     */
    private String lastModifiedDate;
    /**
     * True from onServiceConnected until onPause or onServiceDisconnected clears it; startPlaying
     * uses it to choose between binding and stopping.
     */
    private boolean mBounded;
    private CastContext mCastContext;
    private SessionManager mSessionManager;
    private AudioMediaController mediaController;
    private String pictureURL;
    /**
     * Null until onServiceConnected runs and again after a disconnect, so any code reached before
     * the binding completes must check it.
     */
    private OnDemandService playerService;
    private String program;
    private String programText;
    TextView programTextView;
    private String sharingURL;
    private String speaker;
    TextView speakerTextView;
    private BroadcastReceiver updateUIReceiver;
    private String url;
    private String weekDay;
    OkHttpClient client = new OkHttpClient();
    /**
     * Set only in startCastPlayer. Once non-null it means playback moved to a Cast receiver, and
     * the exit paths then save the remote position rather than the local one.
     */
    private RemoteMediaClient remoteMediaClient = null;
    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
    /**
     * Starts true so that the first STATE_READY, from the initial load, saves nothing. Every later
     * ready state, for example after a seek or rebuffer, does save the position.
     */
    private boolean programHasStarted = true;
    /**
     * Set on STATE_ENDED and cleared by idle, buffering and ready. It stops the exit paths from
     * overwriting the end-of-program record with a smaller position.
     */
    private boolean programHasEnded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_demand_player);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Intent intent = getIntent();
        // The same URL is used for the header request, as the service's data and as the Cast media
        // id.
        this.url = intent.getStringExtra(Common.ON_DEMAND_URLS);
        // Started before the other extras are read because it needs only the URL; it runs
        // alongside the rest of onCreate and may finish after playback starts.
        getLastModifiedDateFromOnLineAudioFile();
        // The live player is told to stop through a broadcast whose StopLivePlayer extra is 5, so
        // that only one stream plays at a time.
        Intent intentStop = new Intent();
        intentStop.putExtra("StopLivePlayer", 5);
        intentStop.setAction("org.dralelio.stop.live.player");
        sendBroadcast(intentStop);
        this.program = intent.getStringExtra(PROGRAM);
        this.speaker = intent.getStringExtra(SPEAKER);
        this.weekDay = intent.getStringExtra(WEEK_DAY);
        this.programText = intent.getStringExtra(PROGRAM_TEXT);
        this.pictureURL = intent.getStringExtra(PICTURE_URL);
        this.sharingURL = intent.getStringExtra(URL_TO_SHARE_WEB_PAGE);
        // WEEK_DAY is lowercased and looked up as a string resource name to give a localized
        // title. The intent must carry WEEK_DAY, since a null value would throw here.
        int id = Common.getStringIdentifier(this, this.weekDay.toLowerCase());
        getSupportActionBar().setTitle(id);
        // Cast setup failures are only printed, which leaves mCastContext and mSessionManager
        // null. For that reason, their later uses in onResume and destroyOnDemandPlayer sit in try
        // blocks too.
        try {
            this.mCastContext = CastContext.getSharedInstance(this);
            this.mCastContext.addCastStateListener(this.castStateListener);
            this.mSessionManager = this.mCastContext.getSessionManager();
            this.mSessionManager.addSessionManagerListener(this.mSessionManagerListener, CastSession.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View rootView = findViewById(R.id.root);
        // The custom controller turns its own hide() into a save-and-finish, and it registers the
        // update receiver once a media player is set on it.
        this.mediaController = new KeyCompatibleMediaController(this);
        this.mediaController.setAnchorView(rootView);
        setAboutButton();
        setTextViews();
        setOnDemandPicture();
        // On a fresh activity mBounded is false, so this binds and starts the service.
        startPlaying();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding does not stop the service, because it was started with startForegroundService
        // and keeps running until stopService is called.
        if (this.mBounded) {
            unbindService(this.mConnection);
            this.mBounded = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back saves the position and closes, as Up does.
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
            Log.d(TAG, "onPause OnDemandPlayerActivity: PHYSICAL BACK BUTTON PRESSED....");
        }
        // While casting, the receiver's position is saved and the activity finishes; otherwise the
        // local player's position is saved.
        if (this.remoteMediaClient != null) {
            saveProgramToDatabaseFromCastingAndExit();
            Log.d(TAG, "onPause OnDemandPlayerActivity: calling saveProgramToDatabaseFromCastingAndExit");
        } else {
            exitOnDemandPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and cleans up the receiver, the Cast listeners and the
        // service's player.
        destroyOnDemandPlayer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast_menu, menu);
        try {
            // Links the menu item to the Cast route button. Failures are caught, so the inflated
            // menu, share item included, still shows without casting.
            MenuItem mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item_on_demand);
            MenuItemCompat.getActionProvider(mediaRouteMenuItem);
            this.mCastContext = CastContext.getSharedInstance(this);
            menu.findItem(R.id.action_share);
            this.mCastContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    void destroyOnDemandPlayer() {
        // updateUIReceiver is assigned only when the controller's setMediaPlayer runs, so without
        // this check an unregistered receiver would be unregistered.
        if (this.updateUIReceiver != null) {
            unregisterReceiver(this.updateUIReceiver);
        }
        // The listeners go with the activity. The cast session is ended only if this activity
        // loaded media on it, that is, when remoteMediaClient was set.
        try {
            this.mCastContext.removeCastStateListener(this.castStateListener);
            this.mSessionManager.removeSessionManagerListener(this.mSessionManagerListener);
            this.mCastContext.getSessionManager().removeSessionManagerListener(this.mSessionManagerListener, CastSession.class);
            if (this.remoteMediaClient != null) {
                this.mSessionManager.endCurrentSession(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.playerService != null) {
            this.playerService.releasePlayer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up takes the same save-and-exit paths as Back, choosing by whether casting has started.
        if (id == android.R.id.home) {
            if (this.remoteMediaClient != null) {
                saveProgramToDatabaseFromCastingAndExit();
            } else {
                exitOnDemandPlayer();
            }
        } else if (id == R.id.action_share) {
            // The shared text is the web page URL, a blank line and then the program text.
            String textToShare = this.sharingURL + "\n\n" + this.programText;
            ShareCompat.IntentBuilder.from(this).setType("text/plain").setChooserTitle("BBN").setText(textToShare).startChooser();
            return true;
        }
        // After Up has already finished the activity, the call still reaches the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void exitOnDemandPlayer() {
        // The position is saved only while ready and not ended, so a finished program keeps the
        // position stored at its end.
        // Before the service connects, or after it disconnected, there is nothing to save or release.
        if (this.playerService != null && this.playerService.player != null && !this.programHasEnded && this.playerService.player.getPlaybackState() == Player.STATE_READY) {
            saveProgramToDatabase(false);
        }
        if (this.playerService != null) {
            this.playerService.releasePlayer();
        }
        if (this.mediaController != null) {
            this.mediaController.hide();
        }
        // Cleared after hiding, because hide() can itself save and finish while the reference is
        // still set.
        this.mediaController = null;
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Expects the service to be bound: the player is released and the stored position zeroed.
        // setIntent only changes what later getIntent calls return, while the fields read in
        // onCreate keep their values.
        this.playerService.releasePlayer();
        this.playerService.playerPosition = 0L;
        setIntent(intent);
    }

    private void setMediaController() {
        if (this.playerService != null) {
            Log.d(TAG, "setMediaController:  playerService NOT NULL");
            if (this.playerService.player != null) {
                Log.d(TAG, "setMediaController:  playerService.player NOT NULL");
                // The activity listens for playback states from here on, so saves on ready and
                // ended start only after the binding completes.
                this.playerService.player.addListener(this);
                PlayerView playerView = findViewById(R.id.player_view);
                playerView.setControllerVisibilityListener(this);
                playerView.requestFocus();
                this.playerService.player.setPlayWhenReady(true);
                playerView.setPlayer(this.playerService.player);
                // Touch does not hide the controls, and a show timeout of 0 keeps them visible
                // until they are hidden explicitly.
                playerView.setControllerHideOnTouch(false);
                playerView.setControllerShowTimeoutMs(0);
                this.playerService.player.pause();
                this.playerService.player.play();
            }
        }
    }

    private void setTextViews() {
        this.programTextView = findViewById(R.id.programNameTextView);
        this.programTextView.setText(this.program);
        this.speakerTextView = findViewById(R.id.speakerTextView);
        this.speakerTextView.setText(this.speaker);
    }

    private void setAboutButton() {
        Button btnAbout = findViewById(R.id.btnAbout);
        btnAbout.setText(R.string.about);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows the program text as its message under the program name.
                OnDemandPlayerActivity.showAlert(OnDemandPlayerActivity.this.programText, OnDemandPlayerActivity.this.program, OnDemandPlayerActivity.this);
            }
        });
    }

    private static void showAlert(String message, String program, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(program);
        // Not cancelable, so only the OK button closes it.
        builder.setCancelable(false);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The message view exists only once the dialog is shown, so its text size is set after
        // show().
        TextView messageText = alert.findViewById(android.R.id.message);
        messageText.setTextSize(20.0f);
    }

    void getLastModifiedDateFromOnLineAudioFile() {
        // OkHttp's execute() blocks, so the request runs on a plain thread instead of the main
        // thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                OnDemandPlayerActivity.this.fetchLastModifiedDate();
            }
        });
        t.start();
    }

    // Reads the Last-Modified header of the audio file; runs off the main thread.
    private void fetchLastModifiedDate() {
        try {
            // The builder's default method is GET, so the whole response is requested though only
            // one header is read; close() then frees the connection.
            Request request = new Request.Builder().url(this.url).build();
            Response response = this.client.newCall(request).execute();
            // A missing header gives null, which later disables saving just as a failed request
            // does.
            this.lastModifiedDate = response.header("Last-Modified");
            response.close();
            Log.d("TESTING DURATION", "saveProgramToDatabase last modified: " + this.lastModifiedDate);
        } catch (Exception e) {
            Log.d("TESTING DURATION", "error last modified ");
            e.printStackTrace();
        }
    }

    void setOnDemandPicture() {
        ImageView mBanner = findViewById(R.id.imgViewHeaderOnDemand);
        PicassoCache.getPicassoInstance(this).load(this.pictureURL).placeholder(R.drawable.placeholder).into(mBanner);
    }

    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding is dropped and the service reference cleared, so later code must
            // null-check playerService.
            OnDemandPlayerActivity.this.unbindService(OnDemandPlayerActivity.this.mConnection);
            OnDemandPlayerActivity.this.mBounded = false;
            OnDemandPlayerActivity.this.playerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OnDemandPlayerActivity.this.mBounded = true;
            OnDemandService.LocalBinder mLocalBinder = (OnDemandService.LocalBinder) service;
            OnDemandPlayerActivity.this.playerService = mLocalBinder.getServerInstance();
            // The Handler is created on the main thread, where onServiceConnected runs, so the
            // player view is wired 200 ms later on the same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OnDemandPlayerActivity.this.setMediaController();
                }
            }, 200L);
        }
    };

    public void playOnDemand() {
        long lastStoredTime = 0;
        // Builds the lookup code by removing all whitespace from the program name and from the
        // week day and joining them, for example "Morning Talk" and "Mon day" give
        // "MorningTalkMonday".
        String programName = this.program.replaceAll("\\s+", "");
        String programCode = programName + this.weekDay.replaceAll("\\s+", "");
        OnDemandDB existingProgramsDB = new OnDemandDB();
        Program existingProgram = existingProgramsDB.getProgramWithCode(programCode);
        if (existingProgram != null) {
            long programDuration = existingProgram.getDuration();
            long programCurrentTime = existingProgram.getCurrentTime();
            DateTimeUtils dateTimeUtils = new DateTimeUtils();
            boolean shouldVerify = dateTimeUtils.shouldVerifyProgramStatus(existingProgram.getLastModifiedDate());
            // The program resumes from the stored position only when that position differs from
            // the stored duration and shouldVerifyProgramStatus accepts the stored date. For
            // example, 120000 of 1800000 resumes at 120000, while 1800000 of 1800000 starts at 0.
            if (programCurrentTime != programDuration && shouldVerify) {
                lastStoredTime = existingProgram.getCurrentTime();
            }
        }
        int id = Common.getStringIdentifier(this, this.weekDay.toLowerCase());
        // The service receives the localized week-day string, while this activity keeps the raw
        // value for its database code.
        String weekdayItemName = getResources().getString(id);
        // player-position carries the resume point chosen above, which is 0 when nothing applies.
        Intent intent = new Intent(this, OnDemandService.class).setData(Uri.parse(this.url)).putExtra(CONTENT_ID_EXTRA, "programs_on_demand").putExtra(PROVIDER_EXTRA, "ondemand_list").putExtra(PICTURE_URL, this.pictureURL).putExtra(CONTENT_TYPE_EXTRA, 3).putExtra(Common.ON_DEMAND_URLS, this.url).putExtra(PROGRAM, this.program).putExtra(SPEAKER, this.speaker).putExtra(WEEK_DAY, weekdayItemName).putExtra("player-position", lastStoredTime);
        // The service is started explicitly before binding. BIND_NOT_FOREGROUND does not include
        // BIND_AUTO_CREATE, so the bind relies on this start.
        ContextCompat.startForegroundService(this, intent);
        // onServiceConnected completes the setup asynchronously. playerService stays null
        // until then.
        bindService(intent, this.mConnection, Context.BIND_NOT_FOREGROUND);
    }

    /**
     * Works as a toggle: when already bound, it stops the service and releases the player;
     * otherwise it starts and binds. playerService is set together with mBounded, so it is present
     * in the first branch.
     */
    public void startPlaying() {
        if (this.mBounded) {
            doUnbind();
            this.mBounded = false;
            this.playerService.releasePlayer();
            return;
        }
        doBind();
    }

    public void doBind() {
        playOnDemand();
    }

    /**
     * Stops the started service through stopService and leaves the binding itself untouched.
     */
    public void doUnbind() {
        stopService(new Intent(this, OnDemandService.class));
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Case STATE_READY deliberately falls through to the default log line.
        switch (playbackState) {
            // Idle and buffering both clear the ended flag, so replaying after the end allows
            // saves again.
            case Player.STATE_IDLE:
                this.programHasEnded = false;
                Log.d(TAG, "idle...");
                return;
            case Player.STATE_BUFFERING:
                Log.d(TAG, "buffering...");
                this.programHasEnded = false;
                return;
            case Player.STATE_READY:
                Log.d(TAG, "playing...");
                // Saves on every ready state except the first one after the activity starts.
                if (!this.programHasStarted) {
                    saveProgramToDatabase(false);
                }
                this.programHasStarted = false;
                this.programHasEnded = false;
                // falls through
            default:
                Log.d(TAG, "unknown...");
                return;
            // Saving with the ended flag stores the duration as the position, which makes
            // playOnDemand start the next playback from 0.
            case Player.STATE_ENDED:
                Log.d(TAG, "ended...");
                this.programHasEnded = true;
                saveProgramToDatabase(true);
                return;
        }
    }

    /**
     * Saves only during local playback and assumes the service and its player exist, since both
     * are dereferenced. The record is keyed by generateProgramCode of program and raw week day.
     */
    private void saveProgramToDatabase(boolean isProgramEnded) {
        if (this.remoteMediaClient == null) {
            Log.d(TAG, "saveProgramToDatabase: remoteMediaClient ");
            OnDemandDB existingProgramsDB = new OnDemandDB();
            String programCode = existingProgramsDB.generateProgramCode(this.program, this.weekDay);
            long programDuration = this.playerService.player.getDuration();
            long programCurrentTime = this.playerService.player.getCurrentPosition();
            // With no Last-Modified value nothing is written, for example while the header request
            // is still pending or after it failed.
            if (this.lastModifiedDate != null && !this.lastModifiedDate.isEmpty()) {
                if (isProgramEnded) {
                    // An ended program stores its duration twice, for example (1800000, 1800000),
                    // so the stored position equals the duration.
                    existingProgramsDB.insertProgram(programCode, this.program, this.weekDay, this.lastModifiedDate, programDuration, programDuration);
                } else {
                    existingProgramsDB.insertProgram(programCode, this.program, this.weekDay, this.lastModifiedDate, programDuration, programCurrentTime);
                }
            } else {
                Log.d(TAG, "NULL lastModifiedDate...");
            }
        }
    }

    /**
     * Saves the receiver's reported duration and approximate position, then releases the local
     * player and finishes. The exit happens even when the save is skipped for a missing
     * Last-Modified value.
     */
    private void saveProgramToDatabaseFromCastingAndExit() {
        Log.d(TAG, "saveProgramToDatabaseFromCastingAndExit: INSIDE METHOD ");
        if (this.remoteMediaClient != null) {
            long programDuration = this.remoteMediaClient.getStreamDuration();
            long programCurrentTime = this.remoteMediaClient.getApproximateStreamPosition();
            OnDemandDB existingProgramsDB = new OnDemandDB();
            String programCode = existingProgramsDB.generateProgramCode(this.program, this.weekDay);
            if (this.lastModifiedDate != null && !this.lastModifiedDate.isEmpty()) {
                existingProgramsDB.insertProgram(programCode, this.program, this.weekDay, this.lastModifiedDate, programDuration, programCurrentTime);
            } else {
                Log.d(TAG, "NULL lastModifiedDate...");
            }
            if (this.playerService != null) {
                this.playerService.releasePlayer();
            }
            if (this.mediaController != null) {
                this.mediaController.hide();
            }
            this.mediaController = null;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Adds the session listener on each resume; the try covers a null session manager left
            // by failed Cast setup.
            this.mSessionManager.addSessionManagerListener(this.mSessionManagerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the ending and started callbacks act; resumed or failed sessions leave playback where
     * it is.
     */
    private class SessionManagerListenerImpl extends AppCompatActivity implements SessionManagerListener {
        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionEnding(Session session) {
            // Hands off to RefreshApp.finishApp, with this listener as the context, when a Cast
            // session is ending.
            RefreshApp.finishApp(this);
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            // Only a newly started session moves playback to the receiver.
            OnDemandPlayerActivity.this.startCastPlayer();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }

        @Override
        public void onSessionEnded(Session session, int error) {
        }
    }

    private void startCastPlayer() {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, this.program);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, this.speaker);
        mediaMetadata.putString(MediaMetadata.KEY_ARTIST, getResources().getString(R.string.onDemand_header));
        mediaMetadata.addImage(new WebImage(Uri.parse(this.pictureURL)));
        // A buffered stream: an on-demand file with a known duration.
        MediaInfo mediaInfo = new MediaInfo.Builder(this.url).setContentType("audio/m4a").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(mediaMetadata).build();
        // Relies on a current Cast session, which holds when this is called from onSessionStarted.
        this.remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        if (this.playerService != null) {
            // The receiver continues from the local position in milliseconds, and then the local
            // player is stopped so that the audio does not play twice.
            MediaLoadRequestData mediaLoadRequestData = new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).setCurrentTime(this.playerService.player.getCurrentPosition()).build();
            this.remoteMediaClient.load(mediaLoadRequestData);
            this.playerService.player.setPlayWhenReady(false);
            this.playerService.player.stop();
        } else {
            MediaLoadRequestData mediaLoadRequestData = new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).setCurrentTime(0L).build();
            this.remoteMediaClient.load(mediaLoadRequestData);
        }
        // remoteMediaClient is already set at this point, so the controller's hide() skips its
        // save-and-finish branch and only hides.
        if (this.mediaController != null) {
            this.mediaController.hide();
        }
        if (this.playerService != null) {
            this.playerService.releasePlayer();
        }
    }

    /**
     * Registered in onCreate and removed in destroyOnDemandPlayer; it does nothing on state
     * changes.
     */
    private final CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
        }
    };

    /**
     * A controller whose hide() doubles as a save-and-exit during local playback, whose show()
     * never times out and which seeks on media fast-forward and rewind keys.
     */
    private class KeyCompatibleMediaController extends AudioMediaController {
        private MediaController.MediaPlayerControl playerControl;

        public KeyCompatibleMediaController(Context context) {
            super(context);
        }

        @Override
        public void hide() {
            super.hide();
            // Saves and finishes only for local, ready, unfinished playback. Hiding while casting,
            // before the service binds or after the end only hides the controller.
            if (OnDemandPlayerActivity.this.remoteMediaClient == null && OnDemandPlayerActivity.this.playerService != null && OnDemandPlayerActivity.this.playerService.player != null && !OnDemandPlayerActivity.this.programHasEnded && OnDemandPlayerActivity.this.playerService.player.getPlaybackState() == Player.STATE_READY) {
                OnDemandPlayerActivity.this.saveProgramToDatabase(false);
                OnDemandPlayerActivity.this.playerService.releasePlayer();
                OnDemandPlayerActivity.this.mediaController = null;
                OnDemandPlayerActivity.this.finish();
            }
        }

        @Override
        public void show(int timeout) {
            // Every requested timeout is replaced by 0, which keeps the controller visible until
            // hide() is called.
            super.show(0);
        }

        @Override
        public void setMediaPlayer(MediaController.MediaPlayerControl player) {
            super.setMediaPlayer(player);
            // The stored control is used by dispatchKeyEvent, so keys must not arrive before this
            // runs.
            this.playerControl = player;
            setBroadcastReceiverUpdatePlayerControls();
        }

        private void setBroadcastReceiverUpdatePlayerControls() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("org.dralelio.update.controls.ondemand.player");
            OnDemandPlayerActivity.this.updateUIReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundleExtra = intent.getExtras();
                    if (bundleExtra != null) {
                        // getInt gives 0 when the key is missing, so such broadcasts match neither
                        // branch and are ignored.
                        int requestType = bundleExtra.getInt("UpdateOnDemandPlayerControls");
                        // A value of 5 shows the controls and saves the position, and a value of
                        // 10 saves if possible and exits.
                        if (requestType == 5) {
                            KeyCompatibleMediaController.this.show();
                            OnDemandPlayerActivity.this.saveProgramToDatabase(false);
                        } else if (requestType == 10) {
                            OnDemandPlayerActivity.this.exitOnDemandPlayer();
                        }
                    }
                }
            };
            // Only this app's broadcasts reach the receiver.
            ContextCompat.registerReceiver(getContext(), OnDemandPlayerActivity.this.updateUIReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            // Fast forward and rewind are consumed on key down and key up, but only key down seeks.
            if (this.playerControl.canSeekForward() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    this.playerControl.seekTo(this.playerControl.getCurrentPosition() + 15000);
                    show();
                }
                return true;
            } else if (!this.playerControl.canSeekBackward() || keyCode != KeyEvent.KEYCODE_MEDIA_REWIND) {
                return super.dispatchKeyEvent(event);
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    this.playerControl.seekTo(this.playerControl.getCurrentPosition() - 5000);
                    show();
                }
                return true;
            }
        }
    }
}

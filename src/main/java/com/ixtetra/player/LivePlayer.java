/*
 * Drives a portrait live-radio screen: play and stop touch handlers start, resume, pause or end
 * playback through a shared MediaPlayer, while its prepared and buffering callbacks show or
 * dismiss a spinner dialog on the UI thread. Starting has two paths: if Config.mServiceBinded is
 * already set, initSDL runs at once; otherwise the audio service is bound first and initSDL runs
 * from onServiceConntected. initSDL loads native libraries, sets the stream URL, re-registers this
 * activity as listener and broadcasts Config.STARTPLAYBACK. The flags paused and stopPressed
 * choose between full start, resume and pause, and lifecycle methods reset them.
 */
package com.ixtetra.player;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Messenger;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtetra.player.english.Globals;

import org.dralelio.player.english.R;

public class LivePlayer extends Activity implements
        OnServiceConnectedListener, OnBufferingListener, OnPreparedListener,
        OnCompletionListener {

    private static final String TAG = "IxtetraPlayer";
    boolean mIsBound = false;
    /**
     * When false, onBuffering still records progress but posts no dialog update; onResume sets it
     * true, while onStart, onPause and onStop set it false.
     */
    private boolean isViewActive = true;
    Context context;
    private ImageView imgPlay;
    private View imgStop;
    /**
     * Static, so its value is shared by every instance of this activity; true means the next
     * play-button release starts or resumes instead of pausing.
     */
    private static boolean paused = false;
    /**
     * True means a release of the play button while paused must run the full start path (bind or
     * initSDL) rather than a plain play().
     */
    boolean stopPressed = true;
    Runnable showProgress, progressThread;
    String buffer;
    TextView Header;
    ImageView img_logo;
    GLSurfaceView_SDL surfaceView;
    ProgressDialog pDialog;
    NotificationManager notificationManager;
    PowerManager.WakeLock wakeLock;
    Messenger messenger;

    /**
     * Read once when the class loads; onStart re-reads it from Globals.Content on every start, and
     * initSDL passes the current value to the player.
     */
    private static String audiourl = Globals.Content.get("RadioUrl");
    /**
     * Replaced in onServiceConntected by the instance the service hands back, which is why initSDL
     * registers the listeners again.
     */
    private static MediaPlayer mMediaPlayer = null;
    /**
     * Last buffering percentage from onBuffering, read later by progressThread on the UI thread.
     */
    int progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_player);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Header = (TextView) findViewById(R.id.headerText_demandPlayer);
        img_logo = (ImageView) findViewById(R.id.logotext);
        Header.setText(Globals.Content.get("radio"));
        // Starting paused makes the first release of the play button take the start path.
        paused = true;

        imgPlay = (ImageView) findViewById(R.id.img_vp_play);
        imgStop = findViewById(R.id.img_vp_stop);
        imgPlay.setOnTouchListener(imgPlayTouchListener);

        mMediaPlayer = MediaPlayer.getInstance(this);
        mMediaPlayer.setOnConnectionListener(this);
        mMediaPlayer.setOnBufferingListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        acquireWakeLock();

        imgStop.setOnTouchListener(imgStopTouchListener);
        // pDialog is created here, so it already exists when onStart calls setMessage on it.
        playerService();
    }

    /*
    SETS UP THE PROGRESS HANDLERS, THE VOLUME CONTROL AND THE BUFFERING DIALOG
    */
    public void playerService() {
        // Posted by onPrepared; checking isShowing first keeps repeated calls from showing the
        // dialog again.
        showProgress = new Runnable() {

            public void run() {
                // Show progress bar if it is hidden

                if (pDialog != null) {
                    if (!pDialog.isShowing())
                        pDialog.show();

                }
            }

        };

        // Progress strictly between 0 and 100 shows the dialog and exactly 100 dismisses it; 0
        // leaves it as is. For example 45 shows it, then 100 dismisses it.
        progressThread = new Runnable() {

            public void run() {
                // Show progress dialog while media is getting buffered

                if (progress > 0 && progress < 100) {
                    if (pDialog != null) {
                        if (!pDialog.isShowing())
                            pDialog.show();

                    }
                }

                // Dismiss dialog when buffering complete
                if (progress == 100) {
                    if (pDialog != null)
                        pDialog.dismiss();

                }
            }

        };

        final AudioManager leftAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = leftAm.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = leftAm.getStreamVolume(AudioManager.STREAM_MUSIC);

        SeekBar volControl = (SeekBar) findViewById(R.id.leftVolume);
        // The bar's range equals the stream's step count, so its progress maps one to one onto
        // STREAM_MUSIC volume and is passed to setStreamVolume with flags 0.
        volControl.setMax(maxVolume);
        volControl.setProgress(curVolume);

        volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar arg0) {
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {

                leftAm.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

        });

        try {

            pDialog = new ProgressDialog(this);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setProgress(0);
            // onStart later replaces this message with the localized "buffer" text.
            pDialog.setMessage(buffer + "...");
            // Not cancelable, so the Back key cannot close the dialog while buffering.
            pDialog.setCancelable(false);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    mMediaPlayer.pause();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the dialog closes the activity.
            finish();
        }

    }

    /*
    SHOWS THE PROGRESS DIALOG WHEN MEDIA IS PREPARED.
    */
    public int onPrepared() {
        // start progress dialog here
        Config.Log(TAG, "on prepared of the video");
        // Dialog work is posted with runOnUiThread so it runs on the UI thread whichever thread
        // delivers the callback.
        this.runOnUiThread(showProgress);
        return 0;
    }

    @Override
    protected void onStart() {

        // Each start resets to the stopped state, so the next release of the play button rebinds
        // or reinitializes playback; the play icon is restored when the player's exitApp flag is
        // set.
        stopPressed = true;
        paused = true;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.exitApp) {
                imgPlay.setImageResource(R.drawable.playbutton);
            }
        }

        Header.setText(Globals.Content.get("radio"));
        System.out.println(Globals.Content.get("radio"));
        // Localized texts and the stream URL are fetched again on each start, so they follow the
        // current contents of Globals.Content.
        buffer = Globals.Content.get("buffer");
        pDialog.setMessage(buffer + "...");
        audiourl = Globals.Content.get("RadioUrl");

        int num = Globals.LanguageSelectionNumber;
        // Picks the logo from the selected language number; a number matching no case keeps the
        // logo already shown.
        loadIcons(num);
        isViewActive = false;
        mIsBound = false;

        if (pDialog != null)
            pDialog.dismiss();
        super.onStart();
    }

    private void loadIcons(int num) {
        switch (num) {
            case Globals.ENGLISH:
                img_logo.setImageDrawable(getResources().getDrawable(R.drawable.english_a));
                break;
            case Globals.SPANISH:
                img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logospain));
                break;
            case Globals.PORTUGUESE:
                img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logoportugues));
                break;
            case Globals.SIMPLIFIEDCHINESE:
                img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_chinesesch));
                break;
            case Globals.TRADITIONALCHINESE:
                img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logochinesetch));
                break;
            case Globals.JAPNESE:
                img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logojapanese));
                break;
            case Globals.KOREAN:
                img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logokorean));
                break;
            case Globals.GERMAN:
                img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logogerman));
                break;
            case Globals.RUSSIAN:
                img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logorus));
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        isViewActive = true;
        super.onResume();
    }

    /**
     * Progress is stored even while the view is inactive; only the dialog update is skipped.
     * Always returns 0.
     */
    public int onBuffering(int _progress) {
        // update the progress bar
        Config.Log(TAG, "on buffering of video" + _progress);
        progress = _progress;
        if (isViewActive)
            runOnUiThread(progressThread);

        return 0;
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onstop Method in LivePlayer is called");
        isViewActive = false;
        mIsBound = false;
        if (pDialog != null)
            pDialog.dismiss();
        super.onStop();
    }

    @Override
    protected void onPause() {

        isViewActive = false;
        super.onPause();
        if (pDialog != null)
            pDialog.dismiss();
    }

    // init SDL Library
    public void initSDL() {
        // Order matters: libraries load first, then the URL and listeners go to the current player
        // instance, and only then is the start broadcast sent, from a separate thread.
        Config.LoadNativeLibraries();
        mMediaPlayer.setUrl(audiourl);
        mMediaPlayer.setOnConnectionListener(this);
        mMediaPlayer.setOnBufferingListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        Thread audioThread = new Thread(new Runnable() {

            public void run() {
                Intent playIntent = new Intent();
                playIntent.setAction(Config.STARTPLAYBACK);
                sendBroadcast(playIntent);
            }
        });

        audioThread.start();

    }

    /**
     * Marks the state as stopped and paused, so the next release of the play button takes the full
     * start path, and calls exitApp on the player.
     */
    View.OnTouchListener imgStopTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            ImageView imgPlayer = (ImageView) v;

            paused = true;
            stopPressed = true;
            mMediaPlayer.exitApp();
            imgPlay.setImageResource(R.drawable.playbuttonpressed);

            return true;
        }
    };

    /**
     * ACTION_DOWN only swaps in the unpressed icon for the current state; ACTION_UP acts. Paused
     * and stopped starts playback, paused alone calls play(), playing calls pause(); paused is
     * then flipped.
     */
    View.OnTouchListener imgPlayTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            ImageView imgPlayer = (ImageView) v;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (paused) {
                    imgPlayer.setImageResource(R.drawable.playbutton);
                } else {
                    imgPlayer.setImageResource(R.drawable.pausebutton);
                }
            } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                if (paused) {
                    if (stopPressed) {
                        if (!pDialog.isShowing())
                            pDialog.show();
                        // If the service is already bound, initSDL runs now; otherwise the service
                        // is bound and the flag set, and initSDL runs once onServiceConntected is
                        // called.
                        if (Config.mServiceBinded) initSDL();
                        if (!Config.mServiceBinded) {
                            mMediaPlayer.bindAudioService(getApplicationContext());
                            Config.mServiceBinded = true;
                        }
                        stopPressed = false;
                        // Clearing exitApp stops onStart from resetting the button to the play
                        // icon.
                        mMediaPlayer.exitApp = false;
                    } else {

                        mMediaPlayer.play();
                    }
                    imgPlayer.setImageResource(R.drawable.pausebuttonpressed);
                } else {
                    mMediaPlayer.pause();
                    imgPlayer.setImageResource(R.drawable.playbuttonpressed);
                }
                paused = !paused;
            }
            return true;
        }
    };

    /**
     * Called once the audio service is bound; adopts the player instance it passes and starts
     * playback through initSDL.
     */
    public void onServiceConntected(MediaPlayer m) {
        Log.d(TAG, "OnserviceConnected ");
        mMediaPlayer = m;
        initSDL();

    }

    private void acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen and CPU on. It is taken in onCreate and released in
            // onDestroy.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, Config.LibraryName);
            wakeLock.acquire();
            Config.Log(TAG, "Acquire wakeup lock");
        } catch (Exception e) {
            Config.LogE(TAG, "Inside wake lock", e.toString());
        }
    }

    /**
     * Completion needs no handling here; always returns 0.
     */
    public int onCompletion() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Checking for null and isHeld covers the case where acquireWakeLock failed and no lock
        // was taken.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default Back handling, the whole task is moved to the background.
        moveTaskToBack(true);
    }
}

package org.dralelio.english;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.Locale;

import org.dralelio.english.ondemand.OnDemandProgramsActivity;
import org.dralelio.english.player.LiveStreamService;
import org.dralelio.english.utils.AsyncJSONBannerEventsParser;
import org.dralelio.english.utils.AsyncJSONEventsParser;
import org.dralelio.english.utils.AsyncJSONURLsParser;
import org.dralelio.english.utils.Common;
import org.dralelio.english.utils.ContextGetter;
import org.dralelio.english.utils.PicassoCache;
import org.dralelio.english.utils.RefreshApp;
import org.dralelio.player.english.BuildConfig;
import org.dralelio.player.english.R;

/**
 * The activity is also the navigation drawer's item listener, so drawer taps arrive in
 * onNavigationItemSelected. Its fields hold the views, the audio manager, the Cast objects, the
 * stop receiver and the two locks that the lifecycle methods below share.
 */
public class MainActivity extends AppCompatActivity implements NavigationView
        .OnNavigationItemSelectedListener {

    /**
     * This is set true only in mConnection's onServiceConnected. onPause and onServiceDisconnected
     * unbind only while it is true and then reset it, so unbindService is never called twice for
     * one binding.
     */
    private boolean mBounded;
    private SeekBar music = null;
    private AudioManager mgr = null;
    private ImageButton speaker = null;
    /**
     * This is set when a Cast session starts and the stream is loaded onto the receiver. While it
     * is non-null, onPause leaves the Cast session running. The language change and the stop
     * broadcast reset it to null.
     */
    private RemoteMediaClient remoteMediaClient = null;
    /**
     * The Cast context and session manager are fetched in onCreate and again in onResume inside
     * try blocks. They can stay null when the Cast framework is unavailable, and every later use
     * sits in a try block that catches the resulting exception.
     */
    private CastContext mCastContext;
    private SessionManager mSessionManager;
    /**
     * One listener instance is both added and removed, so the remove calls in onPause,
     * onActivityResult and the stop receiver detach the same object that was registered.
     */
    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
    SharedPreferences prefs = null;
    private Button goodNewsDayButton;
    private ImageView goodNewsDayImage;
    /**
     * This is registered in setBroadcastReceiverStopLivePlayer during onCreate and unregistered in
     * onDestroy, so it lives exactly as long as this activity.
     */
    private BroadcastReceiver stopLivePlayerReceiver;
    /**
     * Both locks start null and are created in getLocks. The null checks there keep them to one
     * acquisition each for this activity instance.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    /**
     * The button's image alternates between the pause icon, set by play, and the play icon, set by
     * stop.
     */
    private ImageButton playStop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = getSharedPreferences("org.dralelio.player.english", Context.MODE_PRIVATE);

        // Empties the app's cache directory, including the directory itself, each time the
        // activity is created. Any failure is swallowed inside deleteCache.
        deleteCache(ContextGetter.getAppContext());


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        Button btn = findViewById(R.id.set_language);
        btn.setText(R.string.set_language);

        //drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button. syncState makes the
        // indicator match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The stations item's title follows the preferred language, using the same three-language
        // test as openStations, so the label matches the link it opens.
        MenuItem stationsItem = navigationView.getMenu().findItem(R.id.nav_stations);
        updateMenuTitles(stationsItem);

        // The receiver is registered before the rest of setup, so a stop broadcast is handled from
        // the start.
        setBroadcastReceiverStopLivePlayer();

        // mgr and speaker must be set before initVolumeBar, because it reads the music stream
        // volume from mgr and sets the speaker icon.
        mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        music = findViewById(R.id.volumeBar);
        speaker = findViewById(R.id.speaker);
        initVolumeBar(music);

        // Both calls start background fetches and return at once. Their results reach the banner
        // views later through receiveData.
        showEventButton();
        showEventsWithBannersButton();

        // If the stored language differs from the current default locale, this path ends in
        // setLanguage, which calls RefreshApp.refreshApp.
        updateLocaleIfNeeded();


        // If getSharedInstance throws, the exception is printed and the activity continues without
        // Cast listeners. onResume repeats the same steps.
        try {
            //Cast
            mCastContext = CastContext.getSharedInstance(this);
            mCastContext.addCastStateListener(castStateListener);
            mSessionManager = mCastContext.getSessionManager();
            mSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        playStop = findViewById(R.id.playButton);

        // The flag is kept in SharedPreferences across activity instances, so it is cleared here
        // and the first tap on the button calls play.
        setIsPlaying(false);
        // With a network, a tap toggles on the persisted flag: true sends stop, false sends play.
        // Without a network, it only shows a toast and leaves the flag and icon unchanged.
        playStop.setOnClickListener ( v-> {
            if ( isNetworkAvailable() ){
                if (getIsPlaying())
                    stop();
                else{
                    try {
                        play();
                    } catch (Exception excep) {
                        excep.printStackTrace();
                    }
                }
            } else{
                Toast.makeText (getApplicationContext()
                                ,"No Internet..."
                                ,Toast.LENGTH_LONG)
                        .show();
            }
        });

    }

    /**
     * The flag lives in its own preferences file named "isPlaying". apply writes to disk
     * asynchronously, but the in-memory value changes at once, so a getIsPlaying call right after
     * sees the new state.
     */
    private void setIsPlaying(boolean playing){
        SharedPreferences settings = getApplicationContext().getSharedPreferences("isPlaying", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isPlaying", playing);
        editor.apply();
    }
    /**
     * Returns false when the flag has never been written.
     */
    private boolean getIsPlaying(){
        SharedPreferences settings = getApplicationContext().getSharedPreferences("isPlaying", Context.MODE_PRIVATE);
        return settings.getBoolean("isPlaying", false);
    }

    /**
     * A missing ConnectivityManager or no active network counts as offline. A network that is
     * still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        if ( cm != null ){
            networkInfo = cm.getActiveNetworkInfo ();
        }
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Sets the flag before starting the service with the "play" value in the "playStop" extra,
     * then switches the icon to pause and shows the please-wait toast.
     */
    private void play(){
        setIsPlaying(true);
        Intent i = new Intent(MainActivity.this, LiveStreamService.class);
        i.putExtra("playStop", "play");
        startService(i);

        playStop.setImageResource(R.drawable.ic_media_pause);
        String playText = getString(R.string.please_wait);
        Toast.makeText (getApplicationContext()
                        ,playText
                        ,Toast.LENGTH_LONG)
                .show();
    }

    /**
     * This is the one stop path that every trigger shares: it clears the flag, sends "stop" in the
     * same extra and restores the play icon.
     */
    private void stop(){
        setIsPlaying(false);
        Intent i = new Intent (MainActivity.this, LiveStreamService.class);
        i.putExtra("playStop", "stop");
        startService(i);
        playStop.setImageResource(R.drawable.ic_media_play);
    }

    //Event Button
    private void showEventButton () {

        // receiveData expects a String array in which index 0 is the button text, 1 is the link
        // and 2 is the event's language.
        AsyncJSONEventsParser parser = new AsyncJSONEventsParser() {


            @Override
            public void receiveData(Object result) {

                final Button button = findViewById(R.id.events_button);
                final String [] retVal = (String []) result;

                if ( retVal != null ){
                    final String text = retVal [0];
                    final String url = retVal [1];
                    String language = retVal [2];

                    // The button is shown only when the event's language equals the preferred
                    // language string. For example, an event tagged "Spanish" stays hidden while
                    // the preferred language is "English".
                    if ( text != null && url != null &&
                            language.equals (Common.getPreferredLanguageString()) ) {

                        button.setText(text);
                        button.setVisibility(View.VISIBLE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // ACTION_VIEW with the parsed link opens it in whatever app
                                // handles that address, usually a browser.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);

                            }
                        });

                    } else {
                        // When the text or the link is missing, or the language differs, the
                        // button is hidden.
                        button.setVisibility(View.GONE);

                    }

                } else {

                    // A null result also hides the button, so a failed fetch leaves no stale event
                    // showing.
                    button.setVisibility(View.GONE);
                }
            }

            // shows parser errors on the UI thread
            @Override
            public void errorMessage(final String errorMsg) {

                runOnUiThread(() -> Toast.makeText(MainActivity.this.getApplicationContext (), errorMsg, Toast.LENGTH_LONG).show());
            }

            @Override
            public void processFinish () {
            }
        };

        parser.execute ();
    }





    /**
     * Masks the size bits of screenLayout and compares them to LARGE. For example, a normal phone
     * layout gives 2, which is below LARGE's 3, so it returns false; an xlarge layout gives 4 and
     * returns true.
     */
    public static boolean isTablet(Context context) {
        int largeSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
        Configuration config = context.getResources().getConfiguration();
        // large or bigger screens count as tablets
        return ( (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= largeSize );
    }




    // Show the banner event: opens its page or shares it
    public void showEventsWithBannersButton () {
        // receiveData expects four strings: index 0 is the link to open or share, 1 is the banner
        // image address, 2 is the button text and 3 is the sharing flag.
        AsyncJSONBannerEventsParser parser = new AsyncJSONBannerEventsParser() {

            @Override
            public void receiveData(Object result) {

                goodNewsDayButton = findViewById(R.id.good_news_button);
                goodNewsDayImage = findViewById(R.id.imgViewGoodNewsDay);

                // The scale type is set before the null checks. Tablets keep the image's aspect
                // ratio with FIT_CENTER, and phones stretch it to fill the view with FIT_XY.
                if (isTablet(MainActivity.this))
                {
                    goodNewsDayImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                else {
                    goodNewsDayImage.setScaleType(ImageView.ScaleType.FIT_XY);

                }

                final String [] retVal = (String []) result;

                if ( retVal != null ){
                    final String urlToShare = retVal [0];
                    final String imageUrl = retVal [1];
                    final String buttonText = retVal [2];
                    final String sharingEvent = retVal [3];


                    // Only the link and the image address are checked. The button text and the
                    // sharing flag are used without a null test.
                    if ( urlToShare != null && imageUrl != null){

                        // The image loads asynchronously, with the placeholder drawable shown
                        // until it arrives.
                        PicassoCache.getPicassoInstance(MainActivity.this)
                                .load (imageUrl) // the "banner url"
                                .placeholder(R.drawable.placeholder)
                                .into (goodNewsDayImage);

                        goodNewsDayImage.setVisibility(View.VISIBLE);

                        goodNewsDayImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // Only the exact, case-sensitive value "YES" opens a share
                                // chooser, which sends the link as plain text with the app title
                                // as subject. Any other value opens the link directly.
                                if(sharingEvent.equals("YES")){
                                    // send intent to create share chooser
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bbnTitle));
                                    sendIntent.setType("text/plain");
                                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.bbnTitle)));

                                }else {

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare));
                                    startActivity(intent);
                                }
                            }
                        });

                        // These are whole-screen metrics in pixels. The text button is shown only
                        // when the height is over 800, so a 1920-pixel-tall screen shows it and an
                        // exactly 800-pixel one does not. Otherwise the button's visibility is
                        // left unchanged.
                        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

                        if (metrics.heightPixels > 800) {
                            if (sharingEvent.equals("YES")) {
                                // The left-hand icon matches what a tap does: a share icon for
                                // sharing events and an info icon for plain links.
                                goodNewsDayButton.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_share, 0, 0, 0);
                            } else {
                                goodNewsDayButton.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_info_details, 0, 0, 0);
                            }
                            goodNewsDayButton.setText(buttonText);
                            goodNewsDayButton.setVisibility(View.VISIBLE);

                            goodNewsDayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (sharingEvent.equals("YES")) {
                                        // send intent to create share chooser
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bbnTitle));
                                        sendIntent.setType("text/plain");
                                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.bbnTitle)));

                                    } else {

                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare));
                                        startActivity(intent);
                                    }

                                }
                            });

                        }

                    } else {
                        // A missing link or image address hides both the image and the button.
                        goodNewsDayButton.setVisibility (View.GONE);
                        goodNewsDayImage.setVisibility (View.GONE);

                    }

                } else {

                    // A null result hides both views as well.
                    goodNewsDayButton.setVisibility (View.GONE);
                    goodNewsDayImage.setVisibility (View.GONE);
                }

            }




            // shows parser errors on the UI thread
            @Override
            public void errorMessage(final String errorMsg) {

                // The parser may report from a background thread, and a Toast needs the main
                // thread, so the toast is posted there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this.getApplicationContext (), errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void processFinish () {
            }
        };

        parser.execute ();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // Only the request code defined in Common is handled here. Any other code is passed to the
        // superclass.
        switch (requestCode) {
            // An empty grant array means the request was cancelled, so it shows no message.
            case Common.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "GET_ACCOUNTS Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Takes a full Wi-Fi lock and a partial wake lock so playback can continue with the screen
     * off. They are taken once, on the first onStart, and held until onDestroy releases them.
     */
    public void getLocks(){

        // The locks are reference-counted by default. Because onStart runs again each time the
        // screen returns to the foreground, the null checks stop a second acquisition that a
        // single release would not undo.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wifiLock == null) {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "WiFiLockTag");
            wifiLock.acquire();
        }
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null && wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RadioApp:WakeLockTag");
            wakeLock.acquire();
        }

    }

    /**
     * The platform calls this only for configuration changes the manifest declares as handled;
     * updateResources also calls it directly. It pushes the new configuration into the base
     * context's resources and re-inflates the layout, so resources load for that configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getBaseContext().getResources().updateConfiguration(newConfig,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_main);
    }
    @Override
    public void onStart() {
        super.onStart();

        // Locks are requested on every start, but getLocks acquires each one only once.
        getLocks();

    }

    @Override
    protected void onPause() {

        super.onPause();

        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // flag guards the call.
        if ( mBounded ) {
            unbindService (mConnection);
            mBounded = false;
        }

        // A null client means no stream was loaded onto a Cast device. In that case leaving the
        // screen detaches the session listener and ends the current session, and true also stops
        // casting on the receiver. When a stream is casting, the session is left running.
        if (remoteMediaClient == null){
            try {
                mSessionManager.removeSessionManagerListener(mSessionManagerListener);
                mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
                mSessionManager.endCurrentSession(true);
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // The listeners are added again because onPause may have removed the session listener.
        try {
            mCastContext = CastContext.getSharedInstance(this);
            mCastContext.addCastStateListener(castStateListener);
            mSessionManager = mCastContext.getSessionManager();
            mSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * The platform calls onServiceDisconnected when the bound service's process is lost. This
     * unbinds, clears the flag and, if the play flag is set, sends stop so that the flag and the
     * icon match.
     */
    ServiceConnection mConnection = new ServiceConnection () {

        @Override
        public void onServiceDisconnected (ComponentName name) {
            unbindService (mConnection);
            mBounded = false;

            if ( getIsPlaying () )
                stop ();
        }

        @Override
        public void onServiceConnected (ComponentName name, IBinder service) {
            mBounded = true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown follows setup: the receiver from onCreate is unregistered, then both locks from
        // getLocks are released.
        unregisterReceiver(stopLivePlayerReceiver);
        wakeLock.release();
        wifiLock.release();
        // Playback is tied to this activity: destroying it sends the stop command whenever the
        // flag says it is playing.
        if ( getIsPlaying () )
            stop ();

        // The cast state listener is added in onCreate and onResume; it goes with the activity.
        try {
            mCastContext.removeCastStateListener(castStateListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first. Only a second press leaves the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // After the menu is inflated, CastButtonFactory turns the media route item into the Cast
        // button. On devices without Cast, the try block prints the error and the rest of the menu
        // still shows.
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        try {
            MenuItemCompat.getActionProvider(
                    CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item));
            mCastContext = CastContext.getSharedInstance(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returning true makes the menu display.
        return true;
    }

    /**
     * English, Spanish and Portuguese get the "stations" title. Every other language string gets
     * "ways to listen".
     */
    private void updateMenuTitles (final MenuItem menu) {

        String pref = Common.getPreferredLanguageString();

        if ( pref.equals ("English") || pref.equals ("Spanish") || pref.equals ("Portuguese") )
            menu.setTitle (R.string.stations);
        else
            menu.setTitle (R.string.ways_to_listen);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 is what openLanguageSettings uses. Only that request, returning the
        // LANGUAGE_CHANGED result, rebuilds the screen.
        if (resultCode == SettingsFragment.LANGUAGE_CHANGED && requestCode == 1000){

            // The Cast session is ended and the client cleared before the activity is replaced, so
            // no stream keeps playing in the old language.
            try {
                mSessionManager.removeSessionManagerListener(mSessionManagerListener);
                mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
                mSessionManager.endCurrentSession(true);

                remoteMediaClient = null;
            } catch (Exception excep) {
                excep.printStackTrace();
            }
            // A fresh instance is started before this one finishes, so its layouts and strings
            // load in the new language.
            Intent i = new Intent(MainActivity.this, MainActivity.class);
            startActivity(i);
            finish();

            if ( getIsPlaying () )
                stop ();
        }
    }

    // menu click handler
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each item id maps to one action. An id with no match does nothing, but the method still
        // returns true, so the item shows as selected.
        int id = item.getItemId();

        if (id == R.id.nav_ondemand) {

            Intent intent = new Intent (MainActivity.this, OnDemandProgramsActivity.class);
            // The on-demand screen starts only after the drawer has begun closing; see
            // closeDrawerWithDelayForIntent.
            closeDrawerWithDelayForIntent (intent);

        } else if (id == R.id.nav_stations) {

            openStations();

        } else if (id == R.id.nav_give) {

            // Each link entry is a key that openWebsite looks up in the remote URL list.
            openWebsite (Common.DONATIONS_URLS);

        } else if (id == R.id.nav_recommend) {

            openEmailClient();

        } else if (id == R.id.nav_facebook) {

            openWebsite (Common.FACEBOOK_URLS);

        } else if (id == R.id.nav_twitter) {

            openWebsite (Common.TWITTER_URLS);

        }
        else if (id == R.id.nav_bbn_bi) {
            openWebsite (Common.BIBLE_INSTITUTE_URLS);
        }
        else if (id == R.id.nav_website) {
            openWebsite (Common.WEBSITE_URLS);
        }
        else if (id == R.id.nav_programs) {
            openWebsite (Common.PROGRAMS_URLS);
        }
        else if (id == R.id.nav_info) {
            showInfo ();
        }

        return true;
    }

    /**
     * Uses the main-thread Handler created here: after 100 ms it closes the drawer, and 300 ms
     * after that it starts the activity, so the new screen opens about 400 ms after the tap.
     */
    private void closeDrawerWithDelayForIntent (final Intent intent) {

        final Handler h = new Handler ();
        final Runnable r = new Runnable () {

            @Override
            public void run () {
                startActivity (intent);
            }
        };

        h.postDelayed (new Runnable () {

            @Override
            public void run () {
                final DrawerLayout drawer = findViewById (R.id.drawer_layout);
                drawer.closeDrawer (GravityCompat.START);
                h.postDelayed (r, 300);
            }
        }, 100);
    }

    // English, Spanish and Portuguese get the stations link, other languages get the apps link
    private void openStations() {

        // Uses the same three-language test as updateMenuTitles, so the link matches the item's
        // title.
        String pref = Common.getPreferredLanguageString();

        if ( pref.equals ("English") || pref.equals ("Spanish") || pref.equals ("Portuguese") )
            openWebsite (Common.STATIONS_URLS);
        else
            openWebsite (Common.BBN_APPS_URLS);
    }


    // Share a recommendation of the app
    private void openEmailClient() {

        String subject = getResources ().getString (R.string.TryBBNforAndriod);
        String msg = getResources ().getString (R.string.MessageBody);
        String packageName = this.getPackageName ();
        // The store link is built from this app's own package name, so it follows whatever id the
        // app is built with.
        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        // The message is the body text, a blank line, then the store link.
        String message = msg + "\n\n" + url;
        String chooserHeader = getResources ().getString (R.string.recommend_header);

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType ("text/html");
        intent.putExtra (Intent.EXTRA_SUBJECT, subject);
        intent.putExtra (Intent.EXTRA_TEXT, message);

        // This second setType replaces the first, so the chooser lists apps that accept plain
        // text.
        intent.setType ("text/plain");
        startActivity (Intent.createChooser (intent, chooserHeader));
        // The drawer closes right after the chooser is launched, without the delay used for
        // on-demand.
        DrawerLayout drawer = findViewById (R.id.drawer_layout);
        drawer.closeDrawer (GravityCompat.START);
    }

    private void openWebsite (final String type) {

        // The parser is expected to return one link string for the requested key. A null result
        // leaves the drawer open and opens nothing.
        AsyncJSONURLsParser parser = new AsyncJSONURLsParser() {

            @Override
            public void receiveData(Object result) {

                String url = (String) result;

                if(url != null) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                }
            }

            // shows parser errors on the UI thread
            @Override
            public void errorMessage(final String errorMsg) {

                runOnUiThread (new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this.getApplicationContext (), errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void processFinish () {
            }
        };

        // Passes two arguments: the address of the JSON list and the key of the entry to read.
        parser.execute ("https://cdn.radio-app.example/android/URLs.json", type);
    }


    /**
     * Uses the same 100 ms then 300 ms delay as closeDrawerWithDelayForIntent. It builds the about
     * text from the developer strings and the BuildConfig version name and code.
     */
    private void showInfo () {

        final Handler h = new Handler ();

        final Runnable r = new Runnable () {
            public void run() {
                // The handler already runs on the main thread, so runOnUiThread executes this
                // block immediately.
                runOnUiThread (new Runnable() {
                    public void run() {

                        String aboutTitle = MainActivity.this.getResources ().getString(R.string.aboutTitle);
                        String versionName = BuildConfig.VERSION_NAME;
                        int versionCode = BuildConfig.VERSION_CODE;
                        String devByTitle = MainActivity.this.getResources ().getString(R.string.developedBy);
                        String devVersion = MainActivity.this.getResources ().getString(R.string.developerCompanyName);
                        devVersion += "\n";
                        devVersion += "\nVersion Name: " + versionName;
                        devVersion += "\nVersion Code: " + versionCode;

                        // The activity may finish during the delay, and then no dialog is built.
                        if ( !isFinishing() ) {

                            // The dialog cannot be cancelled, so it closes only through OK. The
                            // positive button dismisses it on its own, which is why its listener
                            // is empty.
                            new AlertDialog.Builder (MainActivity.this)
                                    .setTitle (aboutTitle)
                                    .setMessage (devByTitle + "\n" + devVersion)
                                    .setCancelable (false)
                                    .setPositiveButton ("OK",
                                            new DialogInterface.OnClickListener () {
                                                public void onClick (DialogInterface dialog, int whichButton) {
                                                }
                                            }).create ().show ();
                        }

                    }
                });

            }
        };

        h.postDelayed (new Runnable () {

            @Override
            public void run () {
                final DrawerLayout drawer = findViewById (R.id.drawer_layout);
                drawer.closeDrawer (GravityCompat.START);
                h.postDelayed (r, 300);
            }
        }, 100);
    }

    /**
     * The bar spans 0 to the music stream's maximum and starts at the current volume. The progress
     * is set before the listener is attached, so this initial value does not fire
     * onProgressChanged or rewrite the volume.
     */
    private void initVolumeBar(SeekBar seekBarVolume) {

        int color = Color.parseColor("#008959");
        int thumbColor = Color.parseColor("#003800");
        seekBarVolume.setMax(mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setProgress(mgr.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        seekBarVolume.getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);

        // Hardware volume keys now adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The mid-level icon is shown until the first progress change picks the icon from the
        // actual level.
        speaker.setImageResource(R.drawable.speaker_66);

        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Every change, including ones from setProgress in onKeyDown, writes the volume
                // back to the stream. FLAG_PLAY_SOUND plays the system's feedback tone.
                mgr.setStreamVolume (AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND );

                // Icon steps: 0–4 muted, 5–7 low, 8–10 mid, 11 and up high.
                if(progress <= 4)
                {
                    speaker.setImageResource(R.drawable.speaker_0);
                }
                else if(progress <= 7)
                {
                    speaker.setImageResource(R.drawable.speaker_33);
                }
                else if(progress <= 10)
                {
                    speaker.setImageResource(R.drawable.speaker_66);
                }
                else if(progress > 10)
                {
                    speaker.setImageResource(R.drawable.speaker_99);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVolumeControlStream(Integer.MIN_VALUE);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {

            // Moves the bar to the stream's current volume. The listener then writes the same
            // value back and updates the icon.
            int progress = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            music.setProgress(progress);

            // changes the volume
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    // init broadcast receiver that stops the live player
    private void setBroadcastReceiverStopLivePlayer () {
        // Set filters
        IntentFilter filter = new IntentFilter ();
        // Only intents carrying this action string reach the receiver.
        filter.addAction ("org.dralelio.stop.live.player");

        stopLivePlayerReceiver = new BroadcastReceiver () {

            // Will execute after receiving intent
            @Override
            public void onReceive (Context context, Intent intent) {

                Bundle extras = intent.getExtras();

                if ( extras != null ) {
                    // getInt returns 0 for a missing key, so only an explicit value of 5 acts. Any
                    // other value is ignored.
                    int stopCode = extras.getInt("StopLivePlayer");
                    if(stopCode == 5){

                        // This is the same Cast teardown as the language change. Clearing the
                        // client lets onPause's end-session path apply again.
                        try {
                            mSessionManager.removeSessionManagerListener(mSessionManagerListener);
                            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
                            mSessionManager.endCurrentSession(true);

                            remoteMediaClient = null;
                        } catch (Exception excep) {
                            excep.printStackTrace();
                        }

                        if ( getIsPlaying () )
                            stop ();
                    }
                }
            }
        };

        // Register receiver using ContextCompat
        ContextCompat.registerReceiver(/* context= */ this,
                /* receiver= */ stopLivePlayerReceiver,
                /* filter= */ filter,
                /* flags= */ ContextCompat.RECEIVER_NOT_EXPORTED); // receiver is not reachable from other apps
    }

    //Cast starts
    private class SessionManagerListenerImpl extends AppCompatActivity implements SessionManagerListener {
        /**
         * Of the session callbacks, only starting, started and ending act; this one and the rest
         * are empty.
         */
        @Override
        public void onSessionEnded(Session session, int error) {

        }

        @Override
        public void onSessionEnding(Session session) {
            // When a Cast session begins to end, RefreshApp.finishApp is called with this listener
            // object as its argument.
            RefreshApp.finishApp(SessionManagerListenerImpl.this);

        }


        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {

        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {


            // The stream is loaded only after the live-stream entry is fetched from the same URL
            // list that openWebsite reads, and only when that result is non-null.
            AsyncJSONURLsParser parser = new AsyncJSONURLsParser() {
                @Override
                public void receiveData(Object result) {

                         if (result != null){

                             // The client comes from the session manager's current Cast session.
                             // Storing it in the activity field makes onPause leave the session
                             // running.
                             remoteMediaClient = CastContext.getSharedInstance(MainActivity.this).getSessionManager().getCurrentCastSession().
                                     getRemoteMediaClient();

                             // The metadata shown on the receiver has a fixed title, the
                             // translated language name as subtitle and the image address from
                             // Common.getLiveStreamPicture.
                             MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_AUDIOBOOK_CHAPTER);
                             mediaMetadata.putString(MediaMetadata.KEY_TITLE, "RadioApp");
                             mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, Common.getTranslatedLanguage());
                             mediaMetadata.addImage(new WebImage(Uri.parse(Common.getLiveStreamPicture())));

                             // This default holds for any language string not matched below, and
                             // English picks the same stream explicitly. Both Chinese variants
                             // share one stream.
                             String URL = "https://streams.radiomast.io/844b0a81-f4b9-485e-adaa-aab8d3ea9f7f";



                             String pref = Common.getPreferredLanguageString();

                             if ( pref.equals ("English"))
                                 URL = "https://streams.radiomast.io/844b0a81-f4b9-485e-adaa-aab8d3ea9f7f";
                             else if ( pref.equals ("Spanish") )
                                 URL = "https://streams.radiomast.io/475ebed1-595e-4717-b888-64fe8fc6b09f";
                             else if ( pref.equals ("Portuguese") )
                                 URL = "https://streams.radiomast.io/ec065d59-f358-48c9-a288-4efc797e5860";
                             else if ( pref.equals ("ChineseSimplified") || pref.equals ("ChineseTraditional") )
                                 URL = "https://streams.radiomast.io/ce298b32-8776-4192-9900-092f44b63e7f";
                             else if ( pref.equals ("Japanese"))
                                 URL = "https://streams.radiomast.io/a622d414-52a6-4426-b3b8-ed2a4dbb704b";
                             else if ( pref.equals ("Korean"))
                                 URL = "https://streams.radiomast.io/678de728-1691-4eb7-bf37-057bcc9b12f5";
                             else if ( pref.equals ("German"))
                                 URL = "https://streams.radiomast.io/79ce8dd0-c0e9-4443-b887-0fdc1617f8bc";
                             else if ( pref.equals ("Russian"))
                                 URL = "https://streams.radiomast.io/1f7e18dd-42dc-4869-9785-a9800456b9e3";

                             // The stream is loaded as live audio with the audio/mpeg content type
                             // and no fixed duration.
                             MediaInfo mediaInfo = new MediaInfo.Builder(URL)
                                     .setContentType("audio/mpeg")
                                     .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                                     .setMetadata(mediaMetadata)
                                     .build();

                             // Autoplay starts playback on the receiver as soon as loading
                             // completes.
                             MediaLoadRequestData.Builder mediaLoadRequestData = new MediaLoadRequestData.Builder().
                                     setMediaInfo(mediaInfo).
                                     setAutoplay(true);

                             remoteMediaClient.load(mediaLoadRequestData.build());
                         }

                }


                @Override
                public void errorMessage(final String errorMsg) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                @Override
                public void processFinish() {

                }
            };

            parser.execute ("https://cdn.radio-app.example/android/URLs.json", Common.LIVE_STREAM_URLS);
        }

        @Override
        public void onSessionStarting(Session session) {
            // Local playback stops before the remote session starts, so the audio does not play on
            // both the device and the receiver.
            if (getIsPlaying())
                stop();

        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {

        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }
    }

    //Cast ends

    // Apply the preferred language if it differs from the current locale
    private void updateLocaleIfNeeded () {
        // Nothing happens unless "lang_setting" has been stored in the default preferences.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences (this);

        if(pref.contains ("lang_setting")) {
            String langkey = pref.getString ("lang_setting", "");

            Locale loc = new Locale (langkey);

            // The locale comes from the stored key. For example, a stored "es" with the default
            // en_US differs, and a preferred language of "Spanish" calls setLanguage with "es" and
            // an empty region, which makes the default locale es. On the next run the two match,
            // and no refresh happens.
            if(!loc.equals(Locale.getDefault())) {

                // Each preferred language string maps to a language and region pair, where an
                // empty region means a language-only locale. A string not listed leaves the locale
                // unchanged.
                if ( Common.getPreferredLanguageString ().equals ("English") )
                    setLanguage ("en_us", "en", "us");

                else if ( Common.getPreferredLanguageString ().equals ("Spanish") )
                    setLanguage ("es", "es", "");

                else if ( Common.getPreferredLanguageString ().equals ("Portuguese") )
                    setLanguage ("pt_br", "pt", "br");

                else if ( Common.getPreferredLanguageString ().equals ("German") )
                    setLanguage ("de", "de", "");

                else if ( Common.getPreferredLanguageString ().equals ("Russian") )
                    setLanguage ("ru", "ru", "");

                else if ( Common.getPreferredLanguageString ().equals ("ChineseSimplified") )
                    setLanguage ("zh_cn", "zh", "cn");
                else if ( Common.getPreferredLanguageString ().equals ("ChineseTraditional") )
                    setLanguage ("zh_tw", "zh", "tw");

                else if ( Common.getPreferredLanguageString ().equals ("Japanese") )
                    setLanguage ("ja", "ja", "");

                else if ( Common.getPreferredLanguageString ().equals ("Korean") )
                    setLanguage ("ko", "ko", "");
            }
        }
    }

    /**
     * Writes the new locale into the current resources configuration, sets the process default
     * through updateResourcesIfNeeded, applies the configuration, then calls
     * RefreshApp.refreshApp. It returns true in every case.
     */
    boolean setLanguage (String prefLangValue, String language, String region) {

        PreferenceManager.getDefaultSharedPreferences (this);
        Resources res = getResources ();
        DisplayMetrics dm = res.getDisplayMetrics ();

        Configuration conf = res.getConfiguration ();
        conf.locale = new Locale (language, region);

        // also sets the default locale
        updateResourcesIfNeeded (ContextGetter.getAppContext (), language, region);

        res.updateConfiguration (conf, dm);

        RefreshApp.refreshApp(MainActivity.this);
        return true;
    }

    // Sets the default locale and returns a context configured with it
    private Context updateResourcesIfNeeded (Context context, String language, String region) {

        // Locale.setDefault changes the default for the whole process, so later formatting and
        // Locale.getDefault checks in updateLocaleIfNeeded see the new locale.
        Locale pref = new Locale (language, region);
        Locale.setDefault (pref);
        Resources resources = context.getResources ();

        // Copying the configuration leaves the passed context unchanged. The new locale applies
        // only to the returned context.
        Configuration config = new Configuration (resources.getConfiguration ());
        config.setLocale (pref);

        return context.createConfigurationContext (config);
    }

    // Like updateResourcesIfNeeded, but also applies the configuration to this activity
    private Context updateResources (Context context, String language, String region) {

        Locale pref = new Locale (language, region);
        Locale.setDefault (pref);
        Resources resources = context.getResources ();

        Configuration configuration = new Configuration (resources.getConfiguration ());
        configuration.setLocale (pref);

        context = context.createConfigurationContext (configuration);

        // The configuration is pushed into this activity, which updates its base resources and
        // re-inflates the layout.
        onConfigurationChanged (configuration);

        return context;
    }

    // Open the website
    public void openBBNWebsite (final View v) {

        // Opens the fixed website address through ACTION_VIEW. The View argument is not used.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radio-app.example"));
        startActivity(intent);
    }

    public void openLanguageSettings (final View v) {
        Intent intent = new Intent (MainActivity.this, SettingsActivity.class);
        // Request code 1000 is the value onActivityResult checks before rebuilding the screen
        // after a language change.
        startActivityForResult (intent, 1000);
    }

    /**
     * Any exception from the deletion is caught and ignored. getCacheDir recreates the directory
     * the next time it is requested.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, so a directory is removed only after all its children are gone. For
     * cache/a/b.txt it deletes b.txt, then a, then cache. The first failed child returns false at
     * once and leaves the remaining entries in place. A null or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * When a Cast device reaches CONNECTED, local playback is stopped if the flag is set. The
     * listener is added in onCreate and onResume and removed in onDestroy.
     */
    private final CastStateListener castStateListener = new CastStateListener() {

        @Override
        public void onCastStateChanged(int i) {
            if (i == CastState.CONNECTED) {
                if ( getIsPlaying () )
                    stop();
            }
        }
    };

}

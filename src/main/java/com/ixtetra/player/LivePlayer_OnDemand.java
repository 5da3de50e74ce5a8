/*
 * Plays one on-demand audio program on a portrait screen as three URLs in a row (promo in, the
 * program, promo out) through the player object returned by MediaPlayer.getInstance. The first
 * play tap binds the audio service, and onServiceConntected then calls initSDL. If the service is
 * already bound, the tap calls initSDL directly. initSDL hands the URL array and a GL surface to
 * the player and starts audio setup on a background thread. Buffering, prepare, file-change and
 * completion callbacks are passed to runOnUiThread to update a progress dialog, the seek bar and
 * the time labels. An Updater posted on a Handler polls elapsed and total duration. The flags
 * paused, stopPressed and isBuffering are shared between the touch handlers and those callbacks.
 */
package com.ixtetra.player;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixtetra.player.english.Globals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dralelio.player.english.R;

public class LivePlayer_OnDemand extends Activity implements
		OnServiceConnectedListener, OnBufferingListener, OnPreparedListener,
		OnCompletionListener, OnFileChangedListener {

	private static final String TAG = "IxtetraPlayer";
	MediaPlayer mMediaPlayer = null;
	boolean mIsBound = false;
	ProgressDialog pDialog;
	private boolean isViewActive = true;
	private ImageView imgPlay;
	private View imgStop;
	/**
	 * Static, so its value is shared by every instance of this activity; onCreate sets it back to
	 * true.
	 */
	private static boolean paused = true;
	Context context;
	Runnable showProgress, progressThread;
	int progress;
	TextView headerText_demandText;

	WakeLock wakeLock;
	NotificationManager notificationManager;

	/**
	 * Localized strings from Globals.Content, used as the progress dialog title and messages.
	 */
	String process, buffer, dralelio,pleasewait;
	String audiourl_onDemand = "";
	String headerText = "";
	String programName = "";
	String replaceProgramStart = "Promo_In.m4a",
			replaceProgramEnd = "Promo_Out.m4a";
	/**
	 * Matches a run of capital letters or digits, then any one character, then "m4a"; onCreate
	 * replaces each match with the promo file names.
	 */
	String REGEX = "[A-Z0-9]+.m4a";
	String programStartUrl = "", programEndUrl = "";
	TextView programTextView;

	/**
	 * Index 0 is the promo in, 1 the program and 2 the promo out; onFileChangedListener relies on
	 * this order when it gets a file index.
	 */
	String[] urls = new String[3];
	Messenger messenger;

	GLSurfaceView_SDL surfaceView;

	TextView currentTime = null;
	TextView totalTime = null;

	SeekBar mSeekBar = null;
	/**
	 * Last total reported by the player, written by the Updater and read by the seek bar listener;
	 * formatTime treats it as seconds.
	 */
	long totalDuration = 0;

	/**
	 * While true, the next play tap starts the whole bind and initSDL path instead of resuming;
	 * the stop button sets it back to true.
	 */
	boolean stopPressed = true;

	LinearLayout mtimerLayout = null;
	
	/**
	 * While true, the Updater leaves the seek bar progress alone, so the bar does not move while
	 * the dialog reports buffering.
	 */
	boolean isBuffering =false;
	Button backButton;
	ImageView img_logo;

	/**
	 * This method is used to initialize the components.
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ondemand_live_player);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		img_logo = (ImageView) findViewById(R.id.logotext);
		backButton = (Button) findViewById(R.id.btn_back_list);
		
		// These strings must be read before the back button listener runs, because it uses
		// dralelio and process for its dialog.
		buffer = Globals.Content.get("buffer");
		process = Globals.Content.get("processing");
		dralelio = Globals.Content.get("bbnTite");
		int LanguageSelection = Globals.LanguageSelectionNumber;
		// Needs backButton and img_logo, which are looked up just above.
		setIcons(LanguageSelection);
		backButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Nothing happens on press; only the release calls exitApp, shows a dialog and
					// finishes.
					if(arg1.getAction() == MotionEvent.ACTION_DOWN)	{
						
						
					}else if(arg1.getAction() == MotionEvent.ACTION_UP)	{
						mMediaPlayer.exitApp();
						pDialog = ProgressDialog.show(LivePlayer_OnDemand.this, dralelio, process+"...");
						finish();
					}
					return true;
				}
			});
		// Reset because the static value may still hold the state of an earlier instance.
		paused = true;
		imgPlay = (ImageView) findViewById(R.id.img_vp_play);
		imgStop = findViewById(R.id.img_vp_stop);
		headerText_demandText = (TextView) findViewById(R.id.headerText_demandPlayer);
		programTextView = (TextView) findViewById(R.id.scrolling_text_demandPlayer);

		mSeekBar = (SeekBar) findViewById(R.id.progressbar);
		totalTime = (TextView) findViewById(R.id.totaltime);
		currentTime = (TextView) findViewById(R.id.currenttime);

		mtimerLayout = (LinearLayout) findViewById(R.id.layout_timer);
		// The timer stays hidden until buffering reports 100 percent.
		mtimerLayout.setVisibility(View.INVISIBLE);

		// audiourl_onDemand is only read from the intent in onStart, and the promo URLs are taken
		// from Globals.Content a few lines below, replacing these regex results.
		programStartUrl = audiourl_onDemand;
		programEndUrl = audiourl_onDemand;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Pattern pat = Pattern.compile(REGEX);
		Matcher mStart = pat.matcher(programStartUrl);
		programStartUrl = mStart.replaceAll(replaceProgramStart);
		System.out.println("Program Start URL is" + programStartUrl);
		Matcher mEnd = pat.matcher(programEndUrl);
		programEndUrl = mEnd.replaceAll(replaceProgramEnd);
		System.out.println("Program Start URL is" + programEndUrl);
		programStartUrl = Globals.Content.get("promoUrlin");
		programEndUrl = Globals.Content.get("promoUrlout");

		// initSDL fills this array again from the fields, so it picks up the audio URL that
		// onStart reads.
		urls[0] = programStartUrl;
		urls[1] = audiourl_onDemand;
		urls[2] = programEndUrl;

		imgPlay.setOnTouchListener(imgPlayTouchListener);

		// exitApp is called on the shared instance before this activity registers itself as the
		// listener for each callback.
		mMediaPlayer = MediaPlayer.getInstance(this);
		mMediaPlayer.exitApp();
		mMediaPlayer.setOnConnectionListener(this);
		mMediaPlayer.setOnBufferingListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnFileChangedListner(this);

		acquireWakeLock();
		imgStop.setOnTouchListener(imgStopTouchListener);
		programTextView.setText(programName);

		// The header text, lowercased with its spaces removed, is the key into Globals.Content;
		// for example "Morning Show" becomes "morningshow". onStart repeats this once the intent
		// extras are read.
		String Header_tite = headerText;
		System.out.println("HEADER TEXT" + Header_tite);
		Header_tite = Header_tite.toLowerCase();
		Header_tite = Header_tite.replaceAll(" ", "");

		Header_tite = Globals.Content.get(Header_tite);
		System.out.println("HEADER TEXT" + Header_tite);
		headerText_demandText.setText(Header_tite);

		// Creates pDialog. The play and stop handlers use it, so this has to run before any tap
		// can arrive.
		playerService();

		// The first Updater run is 100 ms from now; it then reposts itself.
		mHandler.postDelayed(seekBarUpdater, 100);
		mSeekBar.setVisibility(View.INVISIBLE);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The progress goes to seek unchanged, in the same tenths-of-a-percent units the
				// Updater writes.
				int progress = seekBar.getProgress();
				mMediaPlayer.seek(progress);
				if (!paused) {
					restartUpdater();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (fromUser) {
					// The progress is in tenths of a percent. For example, with totalDuration 600
					// and progress 250, 25.0 percent of 600 is 150, shown as "02:30".
					long secsMoved = (long) (totalDuration * (progress / 10.0f) / 100.0f);
					String timeMoved = formatTime(secsMoved);
					currentTime.setText(timeMoved);
				}
			}
		});
	}

	/**
	 * Acts on every touch event, not only on release, and sets stopPressed so the next play tap
	 * takes the full start path again.
	 */
	OnTouchListener imgStopTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView stop = (ImageView) v;

			mtimerLayout.setVisibility(View.INVISIBLE);
			mSeekBar.setVisibility(View.INVISIBLE);
			stopPressed = true;
			paused = true;
			mMediaPlayer.exitApp();
			imgPlay.setImageResource(R.drawable.playbuttonpressed);

			pDialog.setMessage("Please wait ...");

			return true;
		}
	};
	OnTouchListener imgPlayTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView img = (ImageView) v;
			// On press the image shows the current state; the action itself runs on release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				System.out.println("Down paused:" + paused);
				if (paused)
					img.setImageResource(R.drawable.playbutton);
				else
					img.setImageResource(R.drawable.pausebutton);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// There are three cases: paused after a stop starts playback, paused otherwise
				// resumes, and playing pauses.
				if (paused) {
					if (stopPressed) {
						if (!pDialog.isShowing())
							pDialog.show();
						// Config.mServiceBinded is a static flag. When it is set, initSDL runs
						// here; otherwise binding leads to onServiceConntected, which calls
						// initSDL.
						if (Config.mServiceBinded)
							initSDL();
						if (!Config.mServiceBinded) {
							mMediaPlayer
									.bindAudioService(getApplicationContext());
							Config.mServiceBinded = true;
						}
						stopPressed = false;
						isBuffering = true;
					} else {
						mMediaPlayer.play();
					}
					img.setImageResource(R.drawable.pausebuttonpressed);
				} else {
					mMediaPlayer.pause();
					img.setImageResource(R.drawable.playbuttonpressed);
				}
				// Flipped after any of the three branches, so the next release takes the opposite
				// action.
				paused = !paused;

			}
			return true;
		}
	};

	private Updater seekBarUpdater = new Updater();
	private Handler mHandler = new Handler();

	/**
	 * Reposts itself. Each instance has its own stop flag, which is checked only after the update,
	 * so one more refresh happens after stopIt.
	 */
	private class Updater implements Runnable {

		private boolean stop;

		public void stopIt() {
			stop = true;
		}

		@Override
		public void run() {

			if (currentTime != null && mMediaPlayer != null) {
				long dur = mMediaPlayer.getElapsedDuration();
				currentTime.setText(formatTime(dur));

				totalDuration = mMediaPlayer.getTotalDuration();

				if (totalDuration != 0) {
					// seek bar progress is in tenths of a percent
					int progress = (int) (dur * 1000 / totalDuration);
					if(!isBuffering)
						mSeekBar.setProgress(progress);
					totalTime.setText(formatTime(totalDuration));
				}
			}
			if (!stop) {
				// It keeps rescheduling only while Config.url is non-null.
				if (Config.url != null) {
					mHandler.postDelayed(seekBarUpdater, 500);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void playerService() {

		// Posted by onPrepared; it shows the dialog only while the screen is active.
		showProgress = new Runnable() {

			public void run() {
				if (pDialog != null && isViewActive) {
					if (!pDialog.isShowing()) {
						pDialog.show();
					}
				}
			}
		};
		// Reads the progress field that onBuffering set. Values from 1 to 99 show the dialog and
		// set isBuffering; 100 dismisses it and shows the timer; 0 changes nothing.
		progressThread = new Runnable() {

			public void run() {
				if (isViewActive) {
					if (progress > 0 && progress < 100) {
						isBuffering=true;
						if (pDialog != null && !pDialog.isShowing()) {
							pDialog.show();
						}
					}
					
					if (progress == 100 ) {
						if (pDialog != null) {
							pDialog.dismiss();
						}
						isBuffering=false;
						mtimerLayout.setVisibility(View.VISIBLE);
					}

				}
			}
		};
		// The volume bar maps one to one onto the STREAM_MUSIC index, from 0 up to the stream's
		// maximum.
		final AudioManager leftAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int streamType = AudioManager.STREAM_MUSIC;
		final int streamMaxVolume = leftAm.getStreamMaxVolume(streamType);
		int streamVolume = leftAm.getStreamVolume(streamType);

		final SeekBar volControl = (SeekBar) findViewById(R.id.leftVolume);

		volControl.setMax(streamMaxVolume);
		volControl.setProgress(streamVolume);
		volControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int leftProgress,
					boolean arg2) {
				// Flags of 0 change the volume without showing the system volume UI.
				leftAm.setStreamVolume(AudioManager.STREAM_MUSIC, leftProgress,
						0);

			}
		});

		try {
			// Any exception while building the dialog ends the activity.
			pDialog = new ProgressDialog(this);

			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setProgress(0);
				pDialog.setMessage(buffer + "...");
			// The back key does not cancel the dialog; if it is cancelled in code, the listener
			// pauses playback.
			pDialog.setCancelable(false);

			pDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mMediaPlayer.pause();
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public int onPrepared() {
		Config.Log(TAG, "on prepared of the video");
		// runOnUiThread runs the dialog work on the UI thread even when the player calls in from
		// another thread.
		runOnUiThread(showProgress);

		return 0;
	}

	@Override
	protected void onStart() {
		// Expects the launching intent to carry the extras audioUrl, headerText and progName.
		Bundle b = getIntent().getExtras();

		buffer = Globals.Content.get("buffer");
		audiourl_onDemand = b.getString("audioUrl");
		headerText = b.getString("headerText");
		programName = b.getString("progName");
		programTextView.setText(programName);
		programStartUrl = Globals.Content.get("promoUrlin");
		programEndUrl = Globals.Content.get("promoUrlout");
		String Header_tite = headerText;
		Header_tite = Header_tite.toLowerCase();
		Header_tite = Header_tite.replaceAll(" ", "");
		Header_tite = Globals.Content.get(Header_tite);
		headerText_demandText.setText(Header_tite);
		// onStop stopped the seek bar updates; they start again each time the screen shows.
		restartUpdater();
		super.onStart();
	}

	/**
	 * This method is used to resume activity again.
	 * */
	@Override
	protected void onResume() {

		isViewActive = true;
		super.onResume();
		// onPause released the wake lock; it is taken again while the screen shows.
		if (wakeLock == null)
			acquireWakeLock();
	}

	@Override
	public int onBuffering(int percentage) {
		Config.Log(TAG, "on buffering of video" + percentage);
		Log.d(TAG, "totalDuration " + mMediaPlayer.getTotalDuration());

		// Stored before posting, so the runnable reads the latest percentage.
		progress = percentage;
		if (isViewActive) {
			// Skipped after onPause or onStop, so no dialog is shown while the screen is hidden.
			runOnUiThread(progressThread);
		}
		return 0;
	}

	/**
	 * Stops the seek bar updates and releases the wake lock and the dialog.
	 * */
	@Override
	protected void onStop() {

		seekBarUpdater.stopIt();
		isViewActive = false;

		mIsBound = false;
		// The wake lock is acquired in onCreate and onResume and is released in both onPause and
		// onStop. The null check lets whichever runs second skip the release.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}

		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Stops the polling before the activity finishes.
		seekBarUpdater.stopIt();
		super.onBackPressed();
	}

	/**
	 * Releases the wake lock and dismisses the dialog.
	 * */
	@Override
	protected void onPause() {
		// Makes buffering and file-change callbacks skip their UI work until onResume.
		isViewActive = false;
		super.onPause();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}

		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

	public void initSDL() {
		// Native libraries are loaded before the player gets its URLs and surface.
		Config.LoadNativeLibraries();
		System.out.println("native libraries loaded");
		// Refilled from the fields, so the audio URL read in onStart is used.
		urls[0] = programStartUrl;
		urls[1] = audiourl_onDemand;
		urls[2] = programEndUrl;
		mMediaPlayer.setMultipleUrls(urls);
		surfaceView = (GLSurfaceView_SDL) findViewById(R.id.glsurfaceview);
		mMediaPlayer.setSurface(surfaceView);
		surfaceView.setFocusable(true);
		surfaceView.requestFocus();
		// initAudio is started one second after the surface is attached and runs on its own thread,
		// which also does the waiting, so the UI thread does not block on audio setup.
		Thread audioThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mMediaPlayer.initAudio();
			}
		});
		audioThread.start();
	}

	@Override
	public void onServiceConntected(MediaPlayer _mediaPlayer) {
		Log.d(TAG, "OnserviceConnected ");
		// Replaces the player reference with the instance the service passes in, then sets it up.
		mMediaPlayer = _mediaPlayer;
		initSDL();

	}

	private void acquireWakeLock() {
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// FULL_WAKE_LOCK keeps the screen and CPU on, tagged with Config.LibraryName. An
			// exception is only logged, and wakeLock keeps its earlier value.
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					Config.LibraryName);
			wakeLock.acquire();
			Config.Log(TAG, "Acquire wakeup lock");
		} catch (Exception e) {
			Config.LogE(TAG, "Inside wake lock", e.toString());
		}
	}

	@Override
	public int onCompletion() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is dismissed on the UI thread.
				pDialog.dismiss();

			}
		});
		return 0;
	}

	/**
	 * Splits a count of seconds into days, hours, minutes and seconds, padding each part below 10
	 * with a zero. For example, 3725 gives "01:02:05" and 90061 gives "1d 01:01:01". Hours appear
	 * only when above 0, so 125 gives "02:05".
	 */
	public static String formatTime(long difference) {
		long days = 0;
		long hours = 0;
		long minutes = 0;
		long seconds = 0;
		String secondsD, minutesD, hoursD;
		String output = "";

		seconds = difference;

		minutes = seconds / 60;
		hours = minutes / 60;
		days = hours / 24;
		seconds = seconds % 60;
		minutes = minutes % 60;
		hours = hours % 24;

		secondsD = String.valueOf(seconds);
		minutesD = String.valueOf(minutes);
		hoursD = String.valueOf(hours);

		if (seconds < 10)
			secondsD = "0" + seconds;
		if (minutes < 10)
			minutesD = "0" + minutes;
		if (hours < 10)
			hoursD = "0" + hours;

		if (days > 0)
			output += days + "d ";
		if (hours > 0) {
			output += hoursD + ":";
		}

		output += minutesD + ":" + secondsD;
		return output;
	}

	public void restartUpdater() {
		// The old instance is stopped and replaced, so two loops never keep running at once.
		seekBarUpdater.stopIt();
		seekBarUpdater = new Updater();
		mHandler.postDelayed(seekBarUpdater, 100);
	}

	@Override
	public void onFileChangedListener(final int fileIndex) {

		// Each file change resets the times and the bar. The seek bar is shown only for index 1,
		// the program, and the dialog is shown unless stop was pressed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isViewActive) {
					if (!pDialog.isShowing() && stopPressed != true) {
						pDialog.show();
					}
					if (fileIndex == 1) {
						mSeekBar.setVisibility(View.VISIBLE);
					} else if (fileIndex == 2 || fileIndex == 0) {
						mSeekBar.setVisibility(View.INVISIBLE);
					}
					currentTime.setText("00:00");
					totalTime.setText("00:00");
					mtimerLayout.setVisibility(View.INVISIBLE);
					mSeekBar.setProgress(0);
				}

			};
		});
	}
	private void setIcons(int laguageId){
		// An id that matches no case leaves the button and logo as the layout set them.
		switch (laguageId) {
		case Globals.ENGLISH:
			backButton.setBackgroundResource(R.drawable.back_button);
			img_logo.setImageDrawable(this.getResources().getDrawable(R.drawable.english_a));
			break;
		case Globals.SPANISH:

			backButton.setBackgroundResource(R.drawable.back_button_sp);
			img_logo.setImageDrawable(this.getResources().getDrawable(R.drawable.logospain));
			break;
		case Globals.PORTUGUESE:
			backButton.setBackgroundResource(R.drawable.back_button_po);
			img_logo.setImageDrawable(this.getResources().getDrawable(R.drawable.logoportugues));
			break;

		case Globals.SIMPLIFIEDCHINESE:
			backButton.setBackgroundResource(R.drawable.back_button_sch);
			img_logo.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_chinesesch));
			break;

		case Globals.TRADITIONALCHINESE:
			backButton.setBackgroundResource(R.drawable.back_button_cht);
			img_logo.setImageDrawable(
					this.getResources().getDrawable(R.drawable.logochinesetch));
			break;

		case Globals.JAPNESE:
			backButton.setBackgroundResource(R.drawable.back_button_jp);
			img_logo.setImageDrawable(
					this.getResources().getDrawable(R.drawable.logojapanese));
			break;

		case Globals.KOREAN:
			backButton.setBackgroundResource(R.drawable.back_button_kor);
			img_logo.setImageDrawable(
					this.getResources().getDrawable(R.drawable.logokorean));
			break;
		case Globals.GERMAN:
			backButton.setBackgroundResource(R.drawable.back_button_ge);
			img_logo.setImageDrawable(this.getResources().getDrawable(R.drawable.logogerman));
			break;
		case Globals.RUSSIAN:
			img_logo.setImageDrawable(
					this.getResources().getDrawable(R.drawable.logorus));
			backButton.setBackgroundResource(R.drawable.back_button_ru);
			 break;
		}
	}

}

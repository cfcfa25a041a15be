/*
 * Runs the main horn screen: pressing the horn image loops the chosen raw sound, optionally plays
 * a vibration pattern and shakes the image, and releasing stops all of it. onCreate loads the
 * saved sound id and vibrate flag from private preferences, reads the music stream's current and
 * maximum volume, then wires up the spinner, the horn touch handler and the buttons; onDestroy
 * writes the sound id and toggle state back. selectedSound is shared by the spinner listener, the
 * touch handler and saveSettings. The first release and every fifth after it trigger an
 * interstitial ad, and the back key opens an exit dialog whose buttons restore the saved volume
 * before finishing.
 */
package com.velverix.airhorn2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.startapp.sdk.ads.splash.SplashConfig;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.HashSet;

public class AirHorn extends Activity {
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate reassigns it
	 * before anything reads it.
	 */
	private static SharedPreferences prefs;
	/**
	 * Raw resource id of the sound to play; it is -1 only until onCreate reads the stored value,
	 * which defaults to the high-pitch air horn.
	 */
	private static int selectedSound = -1;
	/**
	 * Null until the first vibrate() call, which is why cancelVibrator checks it before use.
	 */
	private Vibrator vibrator;
	private ToggleButton vibratorToggle;
	/**
	 * Read by the touch handler on each press and kept in step with the toggle by
	 * updateVibrateFlag.
	 */
	private boolean vibrateEnabled = true;
	private final String appId = "YOUR_STARTAPP_APP_ID";
	/**
	 * Bound to this activity; onPause, onResume and exitApp forward the matching lifecycle points
	 * to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	public void onBackPressed() {
		// Does not call super, so back never finishes the screen directly; only exitApp, reached
		// through a dialog button, does.
		showExitDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ad SDK init, consent and the splash all run before the layout is set.
		StartAppSDK.init(this, appId, true);
		StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), false);
		StartAppAd.showSplash(this, savedInstanceState,
				new SplashConfig()
						.setTheme(SplashConfig.Theme.BLAZE)
						.setLogo(R.drawable.ic_launcher)
		);
		setContentView(R.layout.activity_air_horn_main);

		// Preferences must be loaded before initSoundSpinner runs, because it turns selectedSound
		// into a spinner position.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		selectedSound = prefs.getInt("selectedSoundId",
				R.raw.high_pitch_air_horn);
		vibrateEnabled = prefs.getBoolean("vibrator", true);

		// saveSettings writes back this toggle's checked state, not vibrateEnabled.
		vibratorToggle = (ToggleButton) findViewById(R.id.btn_toggle_vibrator);
		vibratorToggle.setChecked(vibrateEnabled);

		// This is the same view id that hornButton uses later; this reference is used only for the
		// shake animation.
		hornImage = (ImageView) findViewById(R.id.btn_airhorn);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The volume is read once here; applySavedVolume later sets the stream back to this value.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		initSoundSpinner();
		setupButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.air_horn_main, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		saveSettings();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// The share text uses a fixed store link, while shareApp builds its text from string
			// resources.
			case R.id.menu_share:
				// Share link
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Air Horn");
				sendIntent
						.putExtra(Intent.EXTRA_TEXT,
								"Hey, check out this cool app: https://market.android.com/details?id=com.example.airhorn1");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share via"));
				return true;
			// Starts the view intent directly, without the resolveActivity check that openRateLink
			// makes.
			case R.id.menu_rate:
				// Rate link
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
						.parse(this.getResources().getString(R.string.app_link))));
				return true;
			case R.id.item_privacy:
				Intent privacyIntent = new Intent(this, PrivacyActivity.class);
				startActivity(privacyIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	private void initSoundSpinner() {
		soundSpinner = (Spinner) findViewById(R.id.spinner_sounds);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.array_sounds, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		soundSpinner.setAdapter(adapter);

		// Positions must follow the order of R.array.array_sounds; an id that matches none of
		// these falls back to position 11.
		if (selectedSound == R.raw.air_horn) {
			soundSpinner.setSelection(0);
		} else if (selectedSound == R.raw.big_bell) {
			soundSpinner.setSelection(1);
		} else if (selectedSound == R.raw.bike_horn) {
			soundSpinner.setSelection(2);
		} else if (selectedSound == R.raw.boat_air_horn) {
			soundSpinner.setSelection(3);
		} else if (selectedSound == R.raw.car_alarm) {
			soundSpinner.setSelection(4);
		} else if (selectedSound == R.raw.fire_truck_siren) {
			soundSpinner.setSelection(5);
		} else if (selectedSound == R.raw.high_pitch_air_horn) {
			soundSpinner.setSelection(6);
		} else if (selectedSound == R.raw.machinegun) {
			soundSpinner.setSelection(7);
		} else if (selectedSound == R.raw.old_horn) {
			soundSpinner.setSelection(8);
		} else if (selectedSound == R.raw.police_siren) {
			soundSpinner.setSelection(9);
		} else if (selectedSound == R.raw.railroad_crossing_bells) {
			soundSpinner.setSelection(10);
		} else if (selectedSound == R.raw.train_horn) {
			soundSpinner.setSelection(11);
		} else if (selectedSound == R.raw.truck_horns) {
			soundSpinner.setSelection(12);
		} else if (selectedSound == R.raw.trumpet) {
			soundSpinner.setSelection(13);
		} else if (selectedSound == R.raw.vuvuzela) {
			soundSpinner.setSelection(14);
		} else if (selectedSound == R.raw.whip) {
			soundSpinner.setSelection(15);
		} else {
			soundSpinner.setSelection(11);
		}

		soundSpinner.setOnItemSelectedListener(new SoundSelectedListener());

		hornButton = (ImageButton) findViewById(R.id.btn_airhorn);

		// Returning true consumes ACTION_DOWN, which is what lets this view receive the matching
		// ACTION_UP.
		hornButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					// Each press starts a new looping player, so the sound lasts as long as the
					// finger stays down.
					case MotionEvent.ACTION_DOWN:
						playSound(selectedSound);

						if (vibrateEnabled) {
							vibrate();
						}

						shakeAnimation = AnimationUtils.loadAnimation(AirHorn.this,
								R.anim.shake);
						hornImage.startAnimation(shakeAnimation);

						break;
					case MotionEvent.ACTION_UP:
						releasePlayers();
						cancelVibrator();
						hornImage.clearAnimation();
						shakeAnimation.reset();

						// pressCount is checked before it is incremented: it reads 0, 1, 2 and so
						// on, so releases 1, 6 and 11 show an ad.
						if(pressCount % 5 == 0) {
							showInterstitialAd();
						}

						pressCount++;
				}
				return true;
			}
		});
	}

	/**
	 * MediaPlayer.create returns a prepared player for the raw resource. The player is tracked in
	 * activePlayers so releasePlayers can stop it, and it loops at full player volume; actual
	 * loudness still follows the music stream volume.
	 */
	private void playSound(int selectedSound) {
		hornButton.setImageResource(R.drawable.horn_on);

		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(this, selectedSound);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				activePlayers.remove(mp);
				mp.stop();
				mp.release();
				hornButton.setImageResource(R.drawable.horn_off);
			}
		});

		activePlayers.add(mediaPlayer);

		// Looping keeps the sound going until ACTION_UP calls releasePlayers.
		mediaPlayer.setLooping(true);
		mediaPlayer.setVolume(1.0f, 1.0f);
		mediaPlayer.start();
	}

	private void openRateLink() {
		final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse(this.getResources().getString(R.string.app_link)));

		// The link is started only when some installed app can handle it, so nothing is thrown
		// when none can.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	/**
	 * The vibrate view is the same ToggleButton as vibratorToggle; its checked state has already
	 * flipped by the time its click listener runs.
	 */
	private void setupButtons() {
		View toggleVolumeButton = findViewById(R.id.btn_toggle_volume);
		toggleVolumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// volumeAtMax starts false, so the first tap sets maximum volume and shows the
				// vol_min icon. The next tap restores the saved volume.
				if (volumeAtMax) {
					applySavedVolume();
					((ImageButton) view).setImageResource(R.drawable.vol_max);
				} else {
					setMaxVolume();
					((ImageButton) view).setImageResource(R.drawable.vol_min);
				}

				volumeAtMax = !volumeAtMax;
			}
		});

		View vibrateButton = findViewById(R.id.btn_toggle_vibrator);
		vibrateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateVibrateFlag();
			}
		});

		View rateButton = findViewById(R.id.btn_rate);
		rateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRateLink();
			}
		});

		View shareButton = findViewById(R.id.btn_share);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareApp();
			}
		});
	}

	/**
	 * Flag 0 changes the volume without showing the system volume UI.
	 */
	private void applySavedVolume() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
	}

	/**
	 * commit() writes synchronously, so the values are stored before onDestroy returns.
	 */
	private void saveSettings() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("selectedSoundId", selectedSound);
		editor.putBoolean("vibrator", vibratorToggle.isChecked());
		editor.commit();
	}

	private void setMaxVolume() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
	}

	private void shareApp() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg) + ": "
				+ getString(R.string.http_market_link));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
	}

	private void showExitDialog() {
		// The buttons are styled only after show(), because getButton returns null until the
		// dialog has been shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Dialog));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getString(R.string.exit));
		builder.setMessage(getString(R.string.exit_dialog_message) + "\n\n"
				+ getString(R.string.ask_for_rating) + "\n\n"
				+ getString(R.string.thank_you));
		// Back presses and outside taps are ignored, so the user must pick one of the three
		// buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.exit),
				new ExitClickListener());
		builder.setNegativeButton(getResources().getString(R.string.rate),
				new RateClickListener());
		builder.setNeutralButton(getResources().getString(R.string.free_apps),
				new FreeAppsClickListener());

		AlertDialog dialog = builder.create();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();

		Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		if (positiveButton != null && negativeButton != null) {
			positiveButton.setBackgroundColor(Color.LTGRAY);
			negativeButton.setBackgroundColor(Color.GREEN);
			neutralButton.setBackgroundColor(Color.YELLOW);
		}
	}

	/**
	 * Closes the dialog, restores the launch volume and finishes. Any exception is logged and not
	 * rethrown. The other two dialog listeners follow the same steps.
	 */
	private final class ExitClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				dialog.cancel();
				applySavedVolume();
				exitApp();
			} catch (Exception e) {
				Log.e(this.toString() + ": ", e.getMessage());
			}
		}
	}

	private void exitApp() {
		startAppAd.onBackPressed();
		// Calls Activity's own onBackPressed, which finishes the screen, and so bypasses this
		// class's override that would reopen the dialog.
		super.onBackPressed();
	}

	private final class RateClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				dialog.cancel();
				applySavedVolume();
				// Opens the rating link, where some app can, and then exits as well.
				openRateLink();
				exitApp();
			} catch (Exception e) {
				Log.e(this.toString() + ": ", e.getMessage());
			}
		}
	}

	/**
	 * Performs the same cancel, volume restore and exit steps as ExitClickListener, with no other
	 * action.
	 */
	private final class FreeAppsClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				dialog.cancel();
				applySavedVolume();
				exitApp();
			} catch (Exception e) {
				Log.e(this.toString() + ": ", e.getMessage());
			}
		}
	}

	/**
	 * Shows the loaded ad and then loads the next one. If either call throws, it waits 15 ms,
	 * tries both once more and logs a second failure.
	 */
	private void showInterstitialAd() {
		try {
			startAppAd.showAd();
			startAppAd.loadAd();
		} catch (Exception e) {
			try {
				Thread.sleep(15);
				startAppAd.showAd();
				startAppAd.loadAd();
			} catch (Exception e2) {
				Log.e(this.toString(), e2.getMessage());
			}
		}
	}

	/**
	 * Turns looping off before stop and releases each player, then empties the set and shows the
	 * horn_off image.
	 */
	private void releasePlayers() {
		for (MediaPlayer mp : activePlayers) {
			if (mp != null) {
				mp.setLooping(false);
				mp.stop();
				mp.release();
			}
		}

		// The set is cleared after the loop so it is not modified while it is being iterated.
		activePlayers.clear();
		hornButton.setImageResource(R.drawable.horn_off);
	}

	private void cancelVibrator() {
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	/**
	 * Copies the toggle's checked state, which the button has already flipped when onClick runs.
	 */
	private void updateVibrateFlag() {
		if (vibratorToggle.isChecked()) {
			vibrateEnabled = true;
		} else {
			vibrateEnabled = false;
		}
	}

	private void vibrate() {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Start immediately, then alternate vibration and pause durations in milliseconds
		long[] pattern = { 0, 100, 100, 100, 100, 100, 250, 250, 100, 250, 100,
				250, 250, 100, 100, 100, 100, 100, 500 };
		// The pattern entries add up to 2950 ms, and -1 plays it once without repeating; releasing
		// the horn cancels it early.
		vibrator.vibrate(pattern, -1);
	}

	private int maxVolume;
	private AudioManager audioManager;
	private ImageButton hornButton;
	private Spinner soundSpinner;
	private Animation shakeAnimation;
	/**
	 * Holds every player started by playSound until releasePlayers or that player's completion
	 * callback removes it.
	 */
	private HashSet<MediaPlayer> activePlayers = new HashSet<MediaPlayer>();
	private ImageView hornImage;
	/**
	 * Starts false and flips after each tap on the volume button.
	 */
	private boolean volumeAtMax;
	private int savedVolume;
	/**
	 * Counts releases of the horn, never presses.
	 */
	private int pressCount;

	/**
	 * Maps the chosen label back to a raw resource by comparing it, ignoring case, with each
	 * sound's string resource; a label that matches none selects the air horn. Example: a label
	 * equal to R.string.boat_horn sets R.raw.boat_air_horn.
	 */
	private class SoundSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
															 long id) {
			String selectedItem = parent.getItemAtPosition(pos).toString();

			if (selectedItem == null) {
				return;
			}

			if (selectedItem
					.equalsIgnoreCase(AirHorn.this.getString(R.string.air_horn))) {
				selectedSound = R.raw.air_horn;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.big_bell))) {
				selectedSound = R.raw.big_bell;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.bike_horn))) {
				selectedSound = R.raw.bike_horn;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.boat_horn))) {
				selectedSound = R.raw.boat_air_horn;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.car_alarm))) {
				selectedSound = R.raw.car_alarm;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.fire_truck_siren))) {
				selectedSound = R.raw.fire_truck_siren;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.high_pitch_airhorn))) {
				selectedSound = R.raw.high_pitch_air_horn;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.machine_gun))) {
				selectedSound = R.raw.machinegun;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.old_car_horn))) {
				selectedSound = R.raw.old_horn;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.police_siren))) {
				selectedSound = R.raw.police_siren;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.railroad_bells))) {
				selectedSound = R.raw.railroad_crossing_bells;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.train_horn))) {
				selectedSound = R.raw.train_horn;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.truck_horn))) {
				selectedSound = R.raw.truck_horns;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.trumpet))) {
				selectedSound = R.raw.trumpet;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.vuvuzela))) {
				selectedSound = R.raw.vuvuzela;
			} else if (selectedItem.equalsIgnoreCase(AirHorn.this
					.getString(R.string.whip))) {
				selectedSound = R.raw.whip;
			} else {
				selectedSound = R.raw.air_horn;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}

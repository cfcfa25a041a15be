/*
 * Exercises the main activity through Robolectric after launching it from the manifest's launcher
 * intent. setUp gives every media source a 500 ms duration with no preparation delay and records
 * each MediaPlayer as it is created, so the tests can inspect the player made for the latest horn
 * press. The tests press the horn with raw touch events and then check the sound, image, animation
 * and vibration. They count interstitial requests in the log, relaunch the activity to check that
 * the settings persist, and follow the volume, share, rate and exit-dialog paths by reading the
 * intents the activity starts.
 */
package com.velverix.airhorn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirHornTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Accumulates players across relaunches within one test, in creation order, so the last entry
	 * always belongs to the most recent press.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<AirHorn> controller;
	private AirHorn activity;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The listener fires for every MediaPlayer the app constructs, including those from
		// MediaPlayer.create.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		launch();
	}

	/** Starts the activity that the manifest's launcher entry names. */
	private void launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails fast if the launcher entry names any class other than AirHorn.
		assertEquals(AirHorn.class.getName(), launcher.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, so the views and menu are
		// ready when it returns.
		controller = Robolectric.buildActivity(AirHorn.class, launcher).setup();
		activity = controller.get();
	}

	private ImageButton horn() {
		return activity.findViewById(R.id.btn_airhorn);
	}

	private void touchHorn(int action) {
		// The arguments are downTime 0, eventTime now, the given action, x 0, y 0 and metaState 0;
		// only the action matters to the horn's touch handling.
		horn().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0, 0, 0));
	}

	private int shownImage(ImageButton button) {
		// Reports the resource id the drawable was loaded from, so an image can be compared
		// against R.drawable constants.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** The player that MediaPlayer.create made for the last press. */
	private MediaPlayer lastPlayer() {
		// Throws if no player has been created yet, so call this only after a press.
		return players.get(players.size() - 1);
	}

	private ShadowMediaPlayer lastSound() {
		return shadowOf(lastPlayer());
	}

	private Vibrator vibrator() {
		return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private int musicVolume() {
		return activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private long adRequests() {
		// StartAppAd.showAd logs "showAd" under the "StartApp" tag, so this count equals the
		// number of interstitial requests so far.
		return ShadowLog.getLogsForTag("StartApp").stream().filter(log -> log.msg.equals("showAd")).count();
	}

	private Intent nextStarted() {
		// Each call removes the intent it returns, and returns null when nothing is pending, so
		// each started activity can be checked only once.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertOpensAppLink(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=com.velverix.airhorn2"), intent.getData());
	}

	private void assertSharesText(Intent chooser, String text) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Uses contains rather than equals, so the shared text may surround the expected fragment.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(text));
	}

	@Test
	public void startsFromLauncherWithHighPitchAirHornAndVibrateOn() {
		Spinner spinner = activity.findViewById(R.id.spinner_sounds);
		assertEquals(16, spinner.getCount());
		assertEquals("Air horn", spinner.getItemAtPosition(0).toString());
		assertEquals("Whip", spinner.getItemAtPosition(15).toString());
		// Position 6 is the default selection; the next line confirms it by label.
		assertEquals(6, spinner.getSelectedItemPosition());
		assertEquals("High pitch air horn", spinner.getSelectedItem().toString());
		assertTrue(((ToggleButton) activity.findViewById(R.id.btn_toggle_vibrator)).isChecked());
		assertEquals(R.drawable.horn_off, shownImage(horn()));
	}

	@Test
	public void holdingTheHornSoundsShakesAndVibratesUntilReleased() {
		touchHorn(MotionEvent.ACTION_DOWN);
		ShadowMediaPlayer sound = lastSound();
		assertEquals(R.raw.high_pitch_air_horn, sound.getSourceResId());
		assertTrue(sound.isReallyPlaying());
		assertTrue(lastPlayer().isLooping());
		assertEquals(R.drawable.horn_on, shownImage(horn()));
		assertNotNull(horn().getAnimation());
		assertTrue(shadowOf(vibrator()).isVibrating());
		// A looping player plus a 19-entry vibration pattern is what a held press produces.
		assertEquals(19, shadowOf(vibrator()).getPattern().length);

		touchHorn(MotionEvent.ACTION_UP);
		assertFalse(sound.isReallyPlaying());
		// Reaching END means the player was released, not just stopped.
		assertEquals(ShadowMediaPlayer.State.END, sound.getState());
		assertEquals(R.drawable.horn_off, shownImage(horn()));
		assertNull(horn().getAnimation());
		assertTrue(shadowOf(vibrator()).isCancelled());
	}

	@Test
	public void anInterstitialIsAskedForOnTheFirstAndSixthRelease() {
		// Has size 7 so the index matches the release number 1 to 6; index 0 is unused. The counts
		// expected are 1 after the first release, still 1 through the fifth, and 2 after the
		// sixth.
		long[] afterRelease = new long[7];
		for (int release = 1; release <= 6; release++) {
			touchHorn(MotionEvent.ACTION_DOWN);
			touchHorn(MotionEvent.ACTION_UP);
			afterRelease[release] = adRequests();
		}
		assertEquals(1, afterRelease[1]);
		assertEquals(1, afterRelease[2]);
		assertEquals(1, afterRelease[5]);
		assertEquals(2, afterRelease[6]);
	}

	@Test
	public void theChosenSoundPlaysWithoutVibrationAndTheChoicesSurviveARestart() {
		Spinner spinner = activity.findViewById(R.id.spinner_sounds);
		spinner.setSelection(11);
		// The spinner delivers its selection callback through the main looper, so idling applies
		// the choice before the horn is pressed.
		shadowOf(activity.getMainLooper()).idle();
		// Vibration starts on, so one click turns it off.
		activity.findViewById(R.id.btn_toggle_vibrator).performClick();
		touchHorn(MotionEvent.ACTION_DOWN);
		assertEquals(R.raw.train_horn, lastSound().getSourceResId());
		assertTrue(lastSound().isReallyPlaying());
		assertFalse(shadowOf(vibrator()).isVibrating());
		touchHorn(MotionEvent.ACTION_UP);

		// A full teardown followed by a fresh launch with no saved instance state means the
		// restored choices must come from persistent storage.
		controller.pause().stop().destroy();
		launch();
		spinner = activity.findViewById(R.id.spinner_sounds);
		assertEquals("Train horn", spinner.getSelectedItem().toString());
		assertFalse(((ToggleButton) activity.findViewById(R.id.btn_toggle_vibrator)).isChecked());
		touchHorn(MotionEvent.ACTION_DOWN);
		assertEquals(R.raw.train_horn, lastSound().getSourceResId());
		assertFalse(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void theVolumeButtonSwitchesBetweenMaximumAndTheStartVolume() {
		int startVolume = musicVolume();
		int maxVolume = activity.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The toggle cannot be observed unless the starting volume is below the maximum.
		assertTrue(startVolume < maxVolume);
		ImageButton volume = activity.findViewById(R.id.btn_toggle_volume);

		volume.performClick();
		assertEquals(maxVolume, musicVolume());
		assertEquals(R.drawable.vol_min, shownImage(volume));

		volume.performClick();
		assertEquals(startVolume, musicVolume());
		assertEquals(R.drawable.vol_max, shownImage(volume));
	}

	/** Lets an app store open the app's market link. */
	private void installStore() {
		// The resolver entry is keyed on this exact view intent, so only the app_link URI resolves
		// to the fake store activity.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_link)));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Details";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, store);
	}

	@Test
	public void shareAndRateOpenTheirLinksAndRateWaitsForAnAppThatCanOpenIt() {
		activity.findViewById(R.id.btn_share).performClick();
		assertSharesText(nextStarted(), "https://play.google.com/store/apps/details?id=com.velverix.airhorn2");
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		assertSharesText(nextStarted(), "check out this cool app");

		activity.findViewById(R.id.btn_rate).performClick();
		// With no activity able to handle the market link, pressing rate starts nothing.
		assertNull(nextStarted());
		installStore();
		activity.findViewById(R.id.btn_rate).performClick();
		assertOpensAppLink(nextStarted());

		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		assertOpensAppLink(nextStarted());
	}

	private void clickInDialog(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets any work the button click posted to the main looper run before the test
		// asserts.
		shadowOf(activity.getMainLooper()).idle();
	}

	private AlertDialog openExitDialog() {
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		// Back only raises a dialog that cannot be cancelled; the activity keeps running until a
		// button is chosen.
		assertFalse(activity.isFinishing());
		return dialog;
	}

	@Test
	public void backAsksFirstAndExitRestoresTheVolumeAndLeaves() {
		int startVolume = musicVolume();
		// Raising the volume first makes the later restore observable.
		activity.findViewById(R.id.btn_toggle_volume).performClick();
		AlertDialog dialog = openExitDialog();
		assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		clickInDialog(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(startVolume, musicVolume());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theDialogsRateAndFreeAppsButtonsAlsoLeave() {
		installStore();
		// The negative button opens the market link and also finishes the activity, so a store
		// must be installed first.
		clickInDialog(openExitDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertOpensAppLink(nextStarted());
		assertTrue(activity.isFinishing());

		// The activity just finished, so a new one is launched for the neutral-button case.
		launch();
		int startVolume = musicVolume();
		activity.findViewById(R.id.btn_toggle_volume).performClick();
		clickInDialog(openExitDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(startVolume, musicVolume());
		assertTrue(activity.isFinishing());
	}
}

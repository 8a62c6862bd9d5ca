/*
 * Drives the launched screen under Robolectric with clicks, key and touch events and dialog
 * buttons, then checks the views, the music stream volume and the two media players, which are
 * read from the activity's private fields by reflection. Each test starts from launch(), which
 * builds the activity through Launcher and swaps out its countdown handler, so the countdown only
 * moves when tick() calls the original handler directly. Page changes, the track list and the mode
 * toast all act on the same current page, so the order of clicks within a test matters. Tests that
 * end the process run under a temporary security manager that turns the exit into an exception.
 */
package cn.fenvomex.soundsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SleepdipActivityTest {
	/**
	 * Rebuilt before every test, so no state carries over between tests.
	 */
	private SleepdipActivity app;
	private AudioManager audio;
	/**
	 * Keeps the activity's original handler, whose handleMessage runs one countdown second; tick()
	 * calls it directly.
	 */
	private Handler countdown;

	@Before
	public void launch() throws Exception {
		app = Launcher.launch();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The countdown's Timer ticks by the wall clock; its ticks go to a handler that drops them,
		// so that the tests move the countdown with tick() alone.
		countdown = app.mHandler;
		// Drops any tick the Timer has already queued before the swap, so it cannot land on the
		// original handler later.
		countdown.removeMessages(0);
		app.mHandler = new Handler(Looper.getMainLooper());
	}

	// The jobs, one test each.

	@Test
	public void launchShowsPageOneWithPausedTrackAndCountdown() throws Exception {
		assertEquals(0, flipper().getDisplayedChild());
		assertEquals("雨声", shown(R.id.musicnametext));
		assertPaused(track(), R.raw.music1);
		assertTrue(radio(R.id.rbtn_music1).isChecked());
		assertTrue((app.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		SeekBar bar = app.findViewById(R.id.musicProgress);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), bar.getProgress());
		// The percent shown uses integer division: with progress 7 of max 15 it is 700 / 15 = 46.
		assertEquals(Integer.toString(bar.getProgress() * 100 / bar.getMax()),
				shown(R.id.currentVolume));
		assertPaused(mix(), R.raw.alpha);
		assertEquals(R.xml.e_button_off, mixerImage());
		// The countdown starts at a default of fifteen minutes, which the toast repeats.
		assertEquals("倒计时: 00:15:00", shown(R.id.timetext));
		assertEquals("您设置的程序运行时间为：00:15:00", ShadowToast.getTextOfLatestToast());
		assertEquals("到时自动退出", shown(R.id.modetext));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(log -> log.msg.equals("onEvent create")));
	}

	@Test
	public void nextButtonAndSwipeSwitchPagesCarryingPlayState() throws Exception {
		click(R.id.playbutton);
		click(R.id.nextframe);
		assertEquals(1, flipper().getDisplayedChild());
		assertEquals("海浪", shown(R.id.musicnametext));
		// The page switch reloads the track from that page's raw resource.
		assertEquals(R.raw.music2, shadowOf(track()).getSourceResId());
		// The track keeps playing because it was playing before the switch.
		assertTrue(track().isPlaying());
		assertTrue(radio(R.id.rbtn_music2).isChecked());
		click(R.id.playbutton);
		// A drag 200 px to the right moves to the next page, like the next button.
		swipe(100, 300);
		assertEquals(2, flipper().getDisplayedChild());
		assertEquals("溪流", shown(R.id.musicnametext));
		assertPaused(track(), R.raw.music3);
		assertTrue(radio(R.id.rbtn_music3).isChecked());
	}

	@Test
	public void playButtonPlaysAndPausesTrack() throws Exception {
		click(R.id.playbutton);
		assertTrue(track().isPlaying());
		click(R.id.playbutton);
		assertPaused(track(), R.raw.music1);
	}

	@Test
	public void mixerButtonTogglesBackgroundMixAndItsImage() throws Exception {
		click(R.id.mixer);
		assertTrue(mix().isPlaying());
		assertEquals(R.xml.e_button_on, mixerImage());
		click(R.id.mixer);
		assertPaused(mix(), R.raw.alpha);
		assertEquals(R.xml.e_button_off, mixerImage());
	}

	@Test
	public void seekBarAndVolumeKeysSetMusicStream() {
		SeekBar bar = app.findViewById(R.id.musicProgress);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		bar.setProgress(max / 2);
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// With max 15, half is 7 and the label shows 7 * 100 / 15 = 46.
		assertEquals(Integer.toString(max / 2 * 100 / max), shown(R.id.currentVolume));
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(max / 2 + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(max / 2 + 1, bar.getProgress());
		assertEquals(Integer.toString((max / 2 + 1) * 100 / max), shown(R.id.currentVolume));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		// From max / 2 + 1, two steps down reach max / 2 - 1, one step per key press.
		assertEquals(max / 2 - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void trackListPutsChosenTrackOnCurrentPage() throws Exception {
		View list = app.findViewById(R.id.musiclistview);
		assertEquals(View.INVISIBLE, list.getVisibility());
		click(R.id.openmusiclist);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Opening the list starts an animation on it; closing it is only checked by its
		// visibility.
		assertTrue(list.getAnimation() != null);
		click(R.id.openmusiclist);
		assertEquals(View.INVISIBLE, list.getVisibility());
		click(R.id.openmusiclist);
		// Choosing a track also closes the list and unchecks the button that opened it.
		radio(R.id.rbtn_music5).performClick();
		assertEquals("风声", shown(R.id.musicnametext));
		assertPaused(track(), R.raw.music5);
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertFalse(((CheckBox) app.findViewById(R.id.openmusiclist)).isChecked());
		click(R.id.nextframe);
		// Page 1 still shows its own track, so the choice only changed page 0.
		assertTrue(radio(R.id.rbtn_music2).isChecked());
		click(R.id.prvframe);
		assertEquals("风声", shown(R.id.musicnametext));
		assertEquals(R.raw.music5, shadowOf(track()).getSourceResId());
		// Going back to page 0 brings back the chosen track, not the page's default one.
		assertTrue(radio(R.id.rbtn_music5).isChecked());
	}

	@Test
	public void timerDialogStartsNewCountdownFromPickedTime() {
		click(R.id.timeChecBox);
		TimePicker picker = picker();
		assertTrue(picker.is24HourView());
		// The picker opens at the current countdown, 0:15.
		assertEquals(0, (int) picker.getCurrentHour());
		assertEquals(15, (int) picker.getCurrentMinute());
		picker.setCurrentHour(1);
		picker.setCurrentMinute(30);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("倒计时: 01:30:00", shown(R.id.timetext));
		assertEquals("您设置的程序运行时间为：01:30:00", ShadowToast.getTextOfLatestToast());
		tick();
		// One tick takes one second off the new time.
		assertEquals("倒计时: 01:29:59", shown(R.id.timetext));
	}

	@Test
	public void modeButtonToastsPageStatus() {
		click(R.id.nextframe);
		click(R.id.modeChecBox);
		assertEquals("当前背景: 海边\n背景音乐: 海浪\n背景音乐播放状态: 暂停",
				ShadowToast.getTextOfLatestToast());
		click(R.id.playbutton);
		click(R.id.modeChecBox);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("播放状态: 播放"));
	}

	@Test
	public void backKeyAsksBeforeExit() throws Exception {
		// The players are captured first because release clears the fields that track() and mix()
		// read.
		MediaPlayer track = track();
		MediaPlayer mix = mix();
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(dialog().isShowing());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		// Cancelling the exit dialog leaves the track as it was, paused and looping.
		assertPaused(track(), R.raw.music1);
		key(KeyEvent.KEYCODE_BACK);
		// The positive button ends the process with status 0.
		expectExit(() -> press(DialogInterface.BUTTON_POSITIVE));
		assertReleased(track, mix);
	}

	// The rules the jobs rest on.

	@Test
	public void pagesWrapBothWays() throws Exception {
		click(R.id.prvframe);
		// Going back from page 0 wraps to the last of eight pages, 7.
		assertEquals(7, flipper().getDisplayedChild());
		assertEquals("白噪音", shown(R.id.musicnametext));
		assertEquals(R.raw.music8, shadowOf(track()).getSourceResId());
		assertTrue(radio(R.id.rbtn_music8).isChecked());
		click(R.id.nextframe);
		assertEquals(0, flipper().getDisplayedChild());
		assertEquals("雨声", shown(R.id.musicnametext));
	}

	@Test
	public void leftSwipeGoesBackAndShortSwipeIsIgnored() {
		// A 50 px drag to the left is below the threshold and changes nothing.
		swipe(300, 250);
		assertEquals(0, flipper().getDisplayedChild());
		// A 200 px drag to the left goes back, wrapping from page 0 to page 7.
		swipe(300, 100);
		assertEquals(7, flipper().getDisplayedChild());
		assertEquals("白噪音", shown(R.id.musicnametext));
	}

	@Test
	public void volumeKeysHeldBetweenZeroAndMax() {
		SeekBar bar = app.findViewById(R.id.musicProgress);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		bar.setProgress(max);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		// Volume up at max stays at max instead of passing it.
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("100", shown(R.id.currentVolume));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.setProgress(0);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		// Volume down at zero stays at zero.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("0", shown(R.id.currentVolume));
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void countdownBorrowsLikeAClock() {
		setTimer(1, 0, DialogInterface.BUTTON_POSITIVE);
		tick();
		// The second borrows through minutes and hours: 01:00:00 minus one second gives 00:59:59.
		assertEquals("倒计时: 00:59:59", shown(R.id.timetext));
	}

	@Test
	public void countdownEndsProcessOneTickAfterZero() throws Exception {
		MediaPlayer track = track();
		MediaPlayer mix = mix();
		// 15 * 60 = 900 ticks bring the default 00:15:00 down to zero.
		for (int i = 0; i < 15 * 60; i++)
			tick();
		assertEquals("倒计时: 00:00:00", shown(R.id.timetext));
		// Reaching zero alone does not release the players or end the process.
		assertTrue(shadowOf(track).getState() != ShadowMediaPlayer.State.END);
		// The next tick after zero is the one that exits.
		expectExit(this::tick);
		assertEquals("定时已关闭", shown(R.id.timetext));
		assertReleased(track, mix);
	}

	@Test
	public void timerDialogRefusesZeroAndCancelKeepsCountdown() {
		// A picked time of 0:00 is refused and the old countdown stays.
		setTimer(0, 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals("倒计时: 00:15:00", shown(R.id.timetext));
		setTimer(2, 0, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("倒计时: 00:15:00", shown(R.id.timetext));
		// The kept countdown still runs after both dialogs.
		tick();
		assertEquals("倒计时: 00:14:59", shown(R.id.timetext));
	}

	@Test
	public void recreatedScreenReleasesOldPlayersAndCountdown() throws Exception {
		click(R.id.playbutton);
		click(R.id.mixer);
		MediaPlayer track = track();
		MediaPlayer mix = mix();
		app.recreate();
		// Idling the main looper lets the old activity's teardown finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertReleased(track, mix);
		// The old countdown timer is cleared as well as the players.
		assertNull(field("timer"));
	}

	// Helpers.

	private String shown(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		app.findViewById(id).performClick();
	}

	private RadioButton radio(int id) {
		return app.findViewById(id);
	}

	private ViewFlipper flipper() {
		return app.findViewById(R.id.ViewFlipper);
	}

	private int mixerImage() {
		// Reads which drawable resource the mixer button's current background came from.
		return shadowOf(app.findViewById(R.id.mixer).getBackground()).getCreatedFromResId();
	}

	private MediaPlayer track() throws Exception {
		return player("mediaPlayer");
	}

	private MediaPlayer mix() throws Exception {
		return player("backmPlayer");
	}

	private MediaPlayer player(String name) throws Exception {
		return (MediaPlayer) field(name);
	}

	/**
	 * Reads a private field of the activity by name; renaming that field makes getDeclaredField
	 * throw NoSuchFieldException and fails the test.
	 */
	private Object field(String name) throws Exception {
		Field field = SleepdipActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(app);
	}

	private static void assertPaused(MediaPlayer player, int source) {
		assertEquals(source, shadowOf(player).getSourceResId());
		// Every player the tests check is looping, paused or not.
		assertTrue(player.isLooping());
		assertFalse(player.isPlaying());
	}

	private void assertReleased(MediaPlayer track, MediaPlayer mix) throws Exception {
		// END is the state a player reaches after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(track).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mix).getState());
		// Besides releasing them, the activity sets both fields to null.
		assertNull(track());
		assertNull(mix());
	}

	/** One second of the countdown, as the timer's message delivers it. */
	private void tick() {
		// The message code 0 matches the code removed from this handler in launch().
		countdown.handleMessage(Message.obtain(countdown, 0));
	}

	private void key(int code) {
		// Only a key-down event is sent, which is enough for the screen to act on it.
		app.getWindow().getDecorView().dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private void swipe(float fromX, float toX) {
		// All three events share one down time and are 10 ms apart; only x changes, y stays at
		// 120.
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, fromX);
		// The move event sits halfway between start and end.
		touch(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
		touch(down, down + 20, MotionEvent.ACTION_UP, toX);
	}

	private void touch(long down, long at, int action, float x) {
		MotionEvent event = MotionEvent.obtain(down, at, action, x, 120, 0);
		app.getWindow().getDecorView().dispatchTouchEvent(event);
		// Returns the event to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private TimePicker picker() {
		return dialog().findViewById(R.id.timePicker);
	}

	/** Opens the timer dialog, picks hour:minute and leaves it with the given button. */
	private void setTimer(int hour, int minute, int button) {
		click(R.id.timeChecBox);
		picker().setCurrentHour(hour);
		picker().setCurrentMinute(minute);
		press(button);
	}

	/** Presses a button of the latest dialog; its listener runs once the main looper idles. */
	private void press(int which) {
		dialog().getButton(which).performClick();
		// Without this idle the listener would not have run before the caller's checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the action and expects it to end the process, which is stopped short of the JVM. */
	private static void expectExit(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so the test can run and can also put back the old
			// manager afterwards.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Turns the exit into an exception whose message carries the status.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// fail throws an AssertionError, which is not a RuntimeException, so it passes the
			// catch below and fails the test.
			fail("the process did not end");
		} catch (RuntimeException e) {
			// The SecurityException may come wrapped in other exceptions by the code it passed
			// through, so the cause chain is walked until it is found or the chain ends.
			Throwable cause = e;
			while (!(cause instanceof SecurityException) && cause.getCause() != null)
				cause = cause.getCause();
			assertEquals("exit 0", cause.getMessage());
		} finally {
			// Restores the previous manager even when the checks above fail.
			System.setSecurityManager(before);
		}
	}
}

package cn.fenvomex.soundsleep;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android would: the manifest's launcher activity, under Robolectric, with only
 * the host's media stand-in set up; prints what the first screen shows.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/** The length of each clip in res/raw, as the host's media stand-in reports it. */
	private static final int CLIP_MS = 250;

	static SleepdipActivity launch() throws ClassNotFoundException {
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName());
		Class<? extends Activity> main = Class.forName(
				intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (SleepdipActivity) Robolectric.buildActivity(main, intent).setup()
				.get();
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		SleepdipActivity activity = launch();
		System.out.println(activity.getTitle() + " - " + shown(activity, R.id.musicnametext));
		System.out.println(shown(activity, R.id.timetext) + "  " + shown(activity, R.id.modetext));
		System.out.println(activity.getString(R.string.currentVolumeString)
				+ shown(activity, R.id.currentVolume) + activity.getString(R.string.symbol));
	}
}

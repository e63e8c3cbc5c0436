package com.talrefen.vword4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The start (README): Robolectric hosts the app, starts the launcher activity that the manifest
 * names, lets the word timer tick and prints what the screen shows. An example, not a test: the
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Null when the manifest names no launcher activity, which then fails at getComponent()
		// below.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The host's part: the media player plays any sound file for half a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// setup() takes the activity through create, start and resume, so tick 0 shows the first
		// word.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		for (int tick = 0; tick < 5; tick++) {
			System.out.println("tick " + tick + ": " + text(activity, R.id.txtWord) + "  "
					+ text(activity, R.id.txtSoundmark) + "  " + text(activity, R.id.txtMeaning).replace('\n', ' '));
			// Moves the main looper's clock on by delay, read as seconds, and runs whatever falls
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SoundWordActivity.delay));
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

package com.talrefen.vword4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the player as the launcher does; each test stands for a new process of the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
	private final List<SoundWordActivity> players = new ArrayList<SoundWordActivity>();

	@Before
	public void newProcess() {
		// Statics outlive an activity within one JVM; resetting them makes each test start like a
		// fresh process.
		SoundWordActivity.reciteNew = "0";
		SoundWordActivity.newWordIndex = 0;
		SoundWordActivity.hasPlayCount = 0;
	}

	@After
	public void stopTimers() {
		// Each player's timer runs on its own thread, so it is cancelled before its ticks can
		// reach the next test.
		for (SoundWordActivity player : players)
			player.timer.cancel();
	}

	SoundWordActivity startPlayer() {
		SoundWordActivity player = Robolectric.buildActivity(SoundWordActivity.class).setup().get();
		players.add(player);
		return player;
	}

	/** Builds the activity that the given one started last. */
	static <T extends Activity> T startedBy(Activity from, Class<T> type) {
		// Takes the oldest start not yet read, and fails if it is for another activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Picks a menu item as a menu key shortcut does, through the inflated options menu. */
	static void menu(Activity activity, int id) {
		// Goes through the window, as a shortcut does, so the activity's own option handling runs.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	static void waitSeconds(int seconds) {
		// Advances the main looper's clock and runs every tick due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

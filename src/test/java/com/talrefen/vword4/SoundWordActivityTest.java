/*
 * Drives the word player through its buttons, menu and timer on the main looper. Each 10-second
 * tick shows the next word in name order and wraps at the end. The tests cover stepping, pausing,
 * the new-word toggle, skipping remembered words, the delay and sounding settings, jumping to a
 * letter, and saving the place on exit. Expected words follow the bundled list's order, from about
 * and apple through to zoo.
 */
package com.talrefen.vword4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sword.dao.WordDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class SoundWordActivityTest extends PlayerTestBase {
	@Test
	public void showsEachWordInTurnAndWrapsAtTheEnd() {
		SoundWordActivity player = startPlayer();
		// The first word shows at start, without waiting for a tick.
		assertEquals("about", text(player, R.id.txtWord));
		assertEquals("[əˈbaʊt]", text(player, R.id.txtSoundmark));
		assertNotNull(((TextView) player.findViewById(R.id.txtSoundmark)).getTypeface());
		assertEquals("prep. 关于；adv. 大约\n\n\n[用法]\nabout 后接名词或动名词[例句]\nWhat is it about?",
				text(player, R.id.txtMeaning));
		// Twelve ticks of 10 s walk the eleven other words and wrap back to about.
		String[] shown = new String[12];
		for (int i = 0; i < shown.length; i++) {
			waitSeconds(10);
			shown[i] = text(player, R.id.txtWord);
		}
		assertEquals(Arrays.asList("apple", "book", "bright", "city", "cloud", "dog", "eat", "friend",
				"house", "water", "zoo", "about"), Arrays.asList(shown));
	}

	@Test
	public void recreatedPlayerStepsOneWordATick() {
		// recreate destroys and rebuilds the activity; one tick must still advance exactly one
		// word, to apple.
		ActivityController<SoundWordActivity> rotated = Robolectric.buildActivity(SoundWordActivity.class).setup().recreate();
		waitSeconds(10);
		assertEquals("apple", text(rotated.get(), R.id.txtWord));
		rotated.pause().stop().destroy();
	}

	@Test
	public void nextAndPreviousButtonsStep() {
		SoundWordActivity player = startPlayer();
		player.findViewById(R.id.btnNext).performClick();
		player.findViewById(R.id.btnNext).performClick();
		assertEquals("book", text(player, R.id.txtWord));
		player.findViewById(R.id.imgBtnPrevious).performClick();
		assertEquals("apple", text(player, R.id.txtWord));
	}

	@Test
	public void playButtonPausesAndResumes() {
		SoundWordActivity player = startPlayer();
		ImageButton play = (ImageButton) player.findViewById(R.id.btnPlay);
		// The first click pauses: the icon turns to play and 20 s of ticks leave the word
		// unchanged.
		play.performClick();
		assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		waitSeconds(20);
		assertEquals("about", text(player, R.id.txtWord));
		play.performClick();
		assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		waitSeconds(10);
		assertEquals("apple", text(player, R.id.txtWord));
	}

	@Test
	public void addButtonPutsTheWordInTheBookAndTakesItOut() {
		SoundWordActivity player = startPlayer();
		ImageButton add = (ImageButton) player.findViewById(R.id.btnAdd);
		add.performClick();
		assertEquals("成功写入生词本。", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("about"), new WordDao(player).getNewWords());
		player.findViewById(R.id.btnNext).performClick();
		// A word that is not in the book shows the add icon; back on about, the subtract icon
		// shows.
		assertEquals(R.drawable.ic_add, shadowOf(add.getDrawable()).getCreatedFromResId());
		player.findViewById(R.id.imgBtnPrevious).performClick();
		assertEquals(R.drawable.ic_substract, shadowOf(add.getDrawable()).getCreatedFromResId());
		add.performClick();
		assertEquals("从生词本中删除。", ShadowToast.getTextOfLatestToast());
		assertTrue(new WordDao(player).getNewWords().isEmpty());
	}

	@Test
	public void rememberedWordNoLongerShows() {
		SoundWordActivity player = startPlayer();
		player.findViewById(R.id.btnNext).performClick();
		// apple is marked remembered, so the tick skips it to book and previous skips it back to
		// about.
		player.findViewById(R.id.btnOk).performClick();
		waitSeconds(10);
		assertEquals("book", text(player, R.id.txtWord));
		player.findViewById(R.id.imgBtnPrevious).performClick();
		assertEquals("about", text(player, R.id.txtWord));
	}

	@Test
	public void menuSetsDelayAndSounding() throws Exception {
		AtomicInteger plays = new AtomicInteger();
		// Counts each data source given to a shadow media player as one play of the word; each
		// clip reports 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			plays.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		SoundWordActivity player = startPlayer();
		// After the tick already scheduled, words change every 3 s, and each word is read aloud
		// twice.
		menu(player, R.id.itemSound2);
		menu(player, R.id.groupDelay1);
		waitSeconds(10);
		assertEquals("apple", text(player, R.id.txtWord));
		waitSeconds(3);
		assertEquals("book", text(player, R.id.txtWord));
		// "book" is read aloud at 1 s and 3 s on the player's timer, then the task stops.
		plays.set(0);
		// Waits on the real clock for two plays, then 2.5 s more to show that no third play
		// starts.
		for (int i = 0; i < 100 && plays.get() < 2; i++)
			Thread.sleep(100);
		Thread.sleep(2500);
		assertEquals(2, plays.get());
	}

	@Test
	public void menuLocationJumpsToTheLetter() {
		SoundWordActivity player = startPlayer();
		menu(player, R.id.itemLocationH);
		waitSeconds(10);
		assertEquals("house", text(player, R.id.txtWord));
	}

	@Test
	public void exitSavesThePlaceAndTheNextStartResumes() {
		SoundWordActivity player = startPlayer();
		waitSeconds(20);
		menu(player, R.id.groupDelay2);
		menu(player, R.id.itemSound1);
		// Exiting from the menu saves the place (book, after two ticks), the delay and the
		// sounding, which the next start reads back.
		exit(() -> menu(player, R.id.menuExit));
		assertTrue(player.isFinishing());

		SoundWordActivity next = startPlayer();
		assertEquals("book", text(next, R.id.txtWord));
		assertEquals(5, SoundWordActivity.delay);
		assertEquals(1, SoundWordActivity.soundingRepeat);
		next.findViewById(R.id.btnNext).performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns; the second exits, and the next start resumes at bright,
		// the word after book.
		next.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次后退键退出应用程序", ShadowToast.getTextOfLatestToast());
		exit(() -> next.onKeyDown(KeyEvent.KEYCODE_BACK, back));

		assertEquals("bright", text(startPlayer(), R.id.txtWord));
	}

	/** Runs what should end the process, with System.exit stopped as the host's part. */
	@SuppressWarnings("removal")
	private static void exit(Runnable action) {
		// checkExit throws, which turns System.exit into an exception the test catches; every
		// other permission check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			action.run();
			// Reached only when the action returned without calling System.exit.
			fail("the app did not exit");
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally so that later tests run without it.
			System.setSecurityManager(null);
		}
	}
}

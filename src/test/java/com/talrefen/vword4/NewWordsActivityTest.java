/*
 * Tests the new-word book screen opened from the player's menu. It lists the words added with the
 * player's add button, deletes one through its row and clears them all. Both its buttons are
 * disabled when the book is empty, and reciting makes the player show only book words.
 */
package com.talrefen.vword4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sword.dao.WordDao;

import org.junit.Test;

import java.util.Arrays;

public class NewWordsActivityTest extends PlayerTestBase {
	@Test
	public void bookListsDeletesAndRecitesOnlyNewWords() {
		SoundWordActivity player = startPlayer();
		for (String word : new String[] { "about", "book", "dog" }) {
			// Steps with the next button until the wanted word shows, then adds it; words come in
			// name order, so the loop only ever moves forward.
			while (!text(player, R.id.txtWord).equals(word))
				player.findViewById(R.id.btnNext).performClick();
			player.findViewById(R.id.btnAdd).performClick();
		}
		menu(player, R.id.menuNewWords);
		NewWordsActivity book = startedBy(player, NewWordsActivity.class);
		ListView list = (ListView) book.findViewById(R.id.list_view);
		assertEquals(3, list.getChildCount());
		assertEquals("about", text(book, R.id.simple_item_1));
		// Clicking the first row's delete view removes "about" from both the database and the
		// adapter.
		list.getChildAt(0).findViewById(R.id.simple_item_2).performClick();
		assertEquals(Arrays.asList("book", "dog"), new WordDao(book).getNewWords());
		assertEquals(2, list.getAdapter().getCount());

		// Reciting finishes the book screen; each 10-second tick on the player then moves to the
		// next book word and wraps, so the two remaining words alternate, starting from dog.
		book.findViewById(R.id.btnReciteNewWords).performClick();
		assertTrue(book.isFinishing());
		String[] shown = new String[3];
		for (int i = 0; i < shown.length; i++) {
			waitSeconds(10);
			shown[i] = text(player, R.id.txtWord);
		}
		assertEquals(Arrays.asList("dog", "book", "dog"), Arrays.asList(shown));
	}

	@Test
	public void clearEmptiesTheBookAndItsList() {
		SoundWordActivity player = startPlayer();
		player.findViewById(R.id.btnAdd).performClick();
		menu(player, R.id.menuNewWords);
		NewWordsActivity book = startedBy(player, NewWordsActivity.class);
		book.findViewById(R.id.btnClearNewWords).performClick();
		assertTrue(new WordDao(book).getNewWords().isEmpty());
		assertEquals(0, ((ListView) book.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void emptyBookDisablesBothButtons() {
		SoundWordActivity player = startPlayer();
		menu(player, R.id.menuNewWords);
		NewWordsActivity book = startedBy(player, NewWordsActivity.class);
		assertFalse(book.findViewById(R.id.btnReciteNewWords).isEnabled());
		assertFalse(book.findViewById(R.id.btnClearNewWords).isEnabled());
	}
}

package com.sword.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sword.model.Word;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The word database. The mark is two characters: the first "1" when the word is in the new-word
 * book, the second "1" when it is remembered. The constructor only keeps the context, so it can be
 * created before the activity has one.
 */
public class WordDao extends SQLiteOpenHelper {
	/**
	 * SQLite's substr counts from 1: position 1 is the book flag, position 2 the remembered flag.
	 */
	private static final String NEW_WORDS = "substr(mark, 1, 1) = '1'";
	/**
	 * Keeps every row whose second character is anything other than 1.
	 */
	private static final String NOT_REMEMBERED = "substr(mark, 2, 1) <> '1'";
	private final Context context;

	public WordDao(Context context) {
		super(context, "words.db", null, 1);
		this.context = context;
	}

	/** Creates the table and loads assets/words.txt: word, soundmark, meaning, note, tab-separated. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// New rows get mark 00, meaning not in the book and not remembered.
		db.execSQL("CREATE TABLE words (name TEXT, soundmark TEXT, meaning TEXT, note TEXT, mark TEXT DEFAULT '00')");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				context.getAssets().open("words.txt"), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				// A limit of -1 keeps trailing empty fields, so a line with an empty note still
				// has four fields. A line with fewer than three tabs throws.
				String[] f = line.split("\t", -1);
				ContentValues values = new ContentValues();
				values.put("name", f[0]);
				values.put("soundmark", f[1]);
				values.put("meaning", f[2]);
				values.put("note", f[3]);
				db.insert("words", null, values);
			}
		} catch (IOException e) {
			// onCreate runs inside the helper's transaction, so a failed read leaves no
			// half-filled table.
			throw new IllegalStateException("words.txt", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Only "1" selects the new-word book; any other value, null included, selects the words not
	 * yet remembered.
	 */
	private static String where(String reciteNew) {
		return "1".equals(reciteNew) ? NEW_WORDS : NOT_REMEMBERED;
	}

	public long getCount(String reciteNew) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "words",
				where(reciteNew));
	}

	/** The index-th word of the mode, ordered by name, or null past the end. */
	public Word getWord(String reciteNew, int index) {
		try (Cursor c = getReadableDatabase().query("words", new String[] {
				"name", "soundmark", "meaning", "note", "mark" },
				where(reciteNew), null, null, null, "name")) {
			// Positions count from 0 in name order; a negative or past-the-end index gives null.
			if (!c.moveToPosition(index))
				return null;
			return new Word(c.getString(0), c.getString(1), c.getString(2),
					c.getString(3), c.getString(4));
		}
	}

	/**
	 * Updates every row with this name, replacing both flags at once.
	 */
	public void setMark(String word, String mark) {
		ContentValues values = new ContentValues();
		values.put("mark", mark);
		getWritableDatabase().update("words", values, "name = ?",
				new String[] { word });
	}

	public ArrayList<String> getNewWords() {
		ArrayList<String> names = new ArrayList<String>();
		try (Cursor c = getReadableDatabase().query("words",
				new String[] { "name" }, NEW_WORDS, null, null, null, "name")) {
			while (c.moveToNext())
				names.add(c.getString(0));
		}
		return names;
	}

	/**
	 * One before the first word that starts with the letter (or comes after it), because the
	 * player's tick adds one before showing.
	 */
	public int getIndex(String letter) {
		// Counts the not-remembered names that sort before the letter. With about, apple and book
		// and the letter b, the count is 2, so 1 is returned and the next tick shows book. An
		// empty match gives -1.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
				"words", NOT_REMEMBERED + " AND name < ?",
				new String[] { letter }) - 1;
	}
}

/*
 * Holds one row of the words table as WordDao.getWord reads it; there are no setters.
 */
package com.sword.model;

public class Word {
	private String name;
	private String soundMark;
	private String meaning;
	private String note;
	/**
	 * The two-character mark as stored, unparsed: "10" is a word in the book that is not
	 * remembered.
	 */
	private String mark;

	public Word(String name, String soundMark, String meaning, String note,
			String mark) {
		this.name = name;
		this.soundMark = soundMark;
		this.meaning = meaning;
		this.note = note;
		this.mark = mark;
	}

	public String getName() {
		return name;
	}

	public String getSoundMark() {
		return soundMark;
	}

	public String getMeaning() {
		return meaning;
	}

	public String getNote() {
		return note;
	}

	public String getMark() {
		return mark;
	}
}

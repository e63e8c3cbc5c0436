/*
 * Persists four app settings in a SharedPreferences store. Each setter puts its key through the
 * editor, commits at once and updates the cached field. Each getter rereads the store and
 * overwrites that field before returning it, so the fields only mirror the last value seen.
 */
package com.talrefen.config;

import android.content.SharedPreferences;

public class ConfigInfo {
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	public ConfigInfo(SharedPreferences sharedPreferences,
			SharedPreferences.Editor editor) {
		this.sharedPreferences = sharedPreferences;
		this.editor = editor;
	}

	/**
	 * Builds its own editor from the given store, so every write lands in that same store.
	 */
	public ConfigInfo(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
		editor = this.sharedPreferences.edit();
	}
	
	private int soundingRepeat;
	private int delay;
	private int curIndex;
	private boolean activited;
	
	public void setSoundingRepeat(int soundRepeat){
		this.editor.putInt("soundingRepeat", soundRepeat);
		this.editor.commit();
		this.soundingRepeat = soundRepeat;
	}
	
	public int getSoundingRepeat(){
		// Returns -1 if no value was ever committed under this key.
		soundingRepeat = sharedPreferences.getInt("soundingRepeat", -1);
		return soundingRepeat;
	}
	
	public void setDelay(int delay){
		this.editor.putInt("delay", delay);
		this.editor.commit();
		this.delay = delay;
	}
	
	public int getDelay(){
		// An unset delay reads back as 10.
		delay = sharedPreferences.getInt("delay", 10);
		return delay;
	}
	
	// The stored value is one less than the index passed in
	public void setCurIndex(int curIndex){
		this.editor.putInt("curIndex", curIndex-1);
		this.editor.commit();
		this.curIndex = curIndex;
	}
	
	public int getCurIndex(){
		// After setCurIndex(5) this returns 4, not the 5 held in the field, because the stored
		// value replaces the field on every read.
		curIndex = sharedPreferences.getInt("curIndex", -1);
		return curIndex;
	}
	
	public void setActivited(boolean activited){
		this.editor.putBoolean("activited", activited);
		this.editor.commit();
		this.activited = activited;
	}
	
	public boolean isActivited(){
		activited = sharedPreferences.getBoolean("activited", false);
		return activited;
	}
}

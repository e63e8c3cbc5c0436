/*
 * Stores lists of AppTask in one private SharedPreferences file. serialize turns a list into a
 * JSON array holding each task's own JSON text, and loadList reverses that, so stored lists hold
 * strings rather than nested objects.
 */
package com.fenreren;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedList;

/** Keeps the service's task lists and flags in SharedPreferences. */
public class TaskStore {
	private static final String PREFS = "dianle_tasks";

	/**
	 * Each element is a string, which is why loadList reads it back with getString and
	 * AppTask.fromString.
	 */
	public static String serialize(LinkedList<AppTask> apps) {
		JSONArray array = new JSONArray();
		for (AppTask app : apps)
			array.put(app.toString());
		return array.toString();
	}

	/**
	 * commit writes before returning, so a loadList that follows sees the new value.
	 */
	public static void save(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * A missing key reads as an empty list; text that is not a JSON array of task strings throws
	 * IllegalStateException naming the key.
	 */
	public static LinkedList<AppTask> loadList(Context context, String key) {
		LinkedList<AppTask> apps = new LinkedList<AppTask>();
		String str = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(key, "[]");
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++)
				apps.add(AppTask.fromString(array.getString(i)));
		} catch (JSONException e) {
			throw new IllegalStateException(key, e);
		}
		return apps;
	}

	/** Whether the package manager can read the archive at path. */
	public static boolean isValidApk(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}
}

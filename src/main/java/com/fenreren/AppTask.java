package com.fenreren;

import org.json.JSONException;
import org.json.JSONObject;

/** An offered app, as the offer wall sends it: a JSON object. toString gives it back with its state. */
public class AppTask {
	/**
	 * The received object itself; toString writes the three state fields back into it, so every
	 * toString call changes this object.
	 */
	private final JSONObject json;
	public DownloadNotifier notifier;
	public int openTicks;
	public int status;
	public int failCount;

	private AppTask(JSONObject json) {
		this.json = json;
		// Missing state fields read as 0, so a fresh offer starts with no ticks, status 0 and no
		// failures.
		openTicks = json.optInt("openTicks");
		status = json.optInt("status");
		failCount = json.optInt("failCount");
	}

	public static AppTask fromString(String str) {
		try {
			return new AppTask(new JSONObject(str));
		} catch (JSONException e) {
			// Text that is not a JSON object fails as an argument error, with the text as the
			// message.
			throw new IllegalArgumentException(str, e);
		}
	}

	@Override
	public String toString() {
		try {
			return json.put("openTicks", openTicks).put("status", status)
					.put("failCount", failCount).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getPackageName() {
		return json.optString("packageName");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getDownloadUrl() {
		return json.optString("downloadUrl");
	}

	public String getNotifyData() {
		return json.optString("notifyData");
	}

	/** Seconds the app must stay in the foreground to earn its points. */
	public int getRequiredOpenTime() {
		return json.optInt("requiredOpenTime");
	}

	public String getShortcutFlag() {
		return json.optString("shortcutFlag");
	}

	public String getAdId() {
		return json.optString("adId");
	}
}

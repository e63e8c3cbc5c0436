// Stand-in for the offer wall's download tracking on its ad server (an ad service, not rebuilt):
// logs only.
package com.fenreren;

import android.content.Context;
import android.util.Log;

public class AdTracker {
	private static AdTracker instance;

	public static synchronized AdTracker getInstance(Context context) {
		if (instance == null)
			instance = new AdTracker();
		return instance;
	}

	public void trackDownload(String adId) {
		Log.i("AdTracker", "download " + adId);
	}
}

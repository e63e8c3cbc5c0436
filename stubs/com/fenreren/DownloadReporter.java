// Stand-in for the offer wall's reports to its ad server (an ad service, not rebuilt): logs only.
package com.fenreren;

import android.util.Log;

public class DownloadReporter {
	public static void reportAdded(String packageName) {
		Log.i("DownloadReporter", "added " + packageName);
	}

	public static void reportOpened(String packageName) {
		Log.i("DownloadReporter", "opened " + packageName);
	}
}

package com.fenreren;

import android.os.Environment;

public class StorageHelper {
	/** The external storage directory when it is mounted, else null. */
	public static String getStoragePath() {
		// Read-only storage also gives null, because only MEDIA_MOUNTED passes.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return Environment.getExternalStorageDirectory().getPath();
	}
}

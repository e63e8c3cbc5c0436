// Stand-in for the Dianle offer-wall screen (an ad service, not rebuilt): lists no offers; it only
// hands downloaded apps to the system installer.
package com.fenreren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class DianleOfferActivity extends Activity {
	private static DianleOfferActivity instance;

	/** The offer wall that is open, or null. */
	public static DianleOfferActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	public void installApk(File file, AppTask app) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}

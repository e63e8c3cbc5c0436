// Stand-in for the GFan statistics agent (an analytics service, not rebuilt): records nothing.
package com.gfan.sdk.statitistics;

import android.content.Context;

public class GFAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

// Stand-in for the offer wall's point account (an ad service, not rebuilt): records each award in
// SharedPreferences instead of on the ad server.
package com.fenreren;

import android.content.Context;
import android.content.SharedPreferences;

public class PointManager {
	private final SharedPreferences points;

	private PointManager(Context context) {
		points = context.getSharedPreferences("dianle_points", Context.MODE_PRIVATE);
	}

	public static PointManager getInstance(Context context) {
		return new PointManager(context);
	}

	/** Records the award; false when the app was awarded already. */
	public boolean addPoint(AppTask app) {
		if (points.contains(app.getPackageName()))
			return false;
		return points.edit().putBoolean(app.getPackageName(), true).commit();
	}
}

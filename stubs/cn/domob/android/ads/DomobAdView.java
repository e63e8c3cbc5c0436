// Stand-in for the Domob ad banner (an ad service, not rebuilt): an empty view that takes the
// settings it is given and shows no ad.
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {
	public DomobAdView(Context context, String publisherId, String placementId) {
		super(context);
	}

	public void setKeyword(String keyword) {
	}

	public void setUserGender(String userGender) {
	}

	public void setUserBirthdayStr(String userBirthday) {
	}

	public void setUserPostcode(String userPostcode) {
	}

	public void setAdEventListener(DomobAdEventListener listener) {
	}
}

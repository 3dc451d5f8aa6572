// Stand-in for the old AdMob SDK's banner view, which no reachable registry serves: an empty
// layout that loads and shows no ad and so takes no room, so the screens that place a banner can run.
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}

// Stand-in for the old AdMob SDK's banner view, which no reachable registry serves: an empty
// view that loads and shows no ad, so the screens that place a banner can run.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}

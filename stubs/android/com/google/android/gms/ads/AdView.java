/*
 * Stand-in for the ad SDK's banner view (no ad SDK is served here). It lets the app's
 * layouts and code run: it is an empty view and no ad ever loads into it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty here, while the SDK requests an ad and shows it.
	 */
	public void loadAd(AdRequest request) {
	}
}

/*
 * Stand-in for the ad SDK's full-screen ad (no ad SDK is served here). No ad ever loads,
 * so isLoaded() stays false and show() is never reached by the app.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Always false here, while the SDK's returns true once an ad loads.
		return false;
	}

	public void show() {
	}
}

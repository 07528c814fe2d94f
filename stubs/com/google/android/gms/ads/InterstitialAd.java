/*
 * Stand-in for Google Play services ads (not served here): a full-screen ad whose requests are
 * answered "no fill", so there is never one to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("Ads", "interstitial request for " + adUnitId);
		AdRequest.answerNoFill(() -> adListener);
	}

	/** Nothing is ever loaded, so there is nothing to show. */
	public void show() {
	}
}

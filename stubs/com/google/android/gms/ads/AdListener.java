/*
 * Stand-in for Google Play services ads (not served here): the listener the app's banners and
 * interstitials answer to.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}

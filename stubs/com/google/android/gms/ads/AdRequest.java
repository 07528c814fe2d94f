/*
 * Stand-in for Google Play services ads (not served here): an ad service with no ad to serve, so
 * every request is answered "no fill".
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public final class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	/**
	 * Answers on the main looper, so a listener set right after loadAd still hears it.
	 */
	static void answerNoFill(final Supplier<AdListener> listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			AdListener l = listener.get();
			if (l != null) {
				l.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

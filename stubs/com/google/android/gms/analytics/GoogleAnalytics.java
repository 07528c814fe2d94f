/*
 * Stand-in for Google Play services analytics (not served here): trackers queue their hits here,
 * locally; dispatchLocalHits logs and clears them. Nothing goes over the network.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {

	static final String TAG = "Analytics";

	private static GoogleAnalytics instance;

	private final Context context;
	private final List<Map<String, String>> localHits = new ArrayList<Map<String, String>>();

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * A tracker with the tracking id that the given XML resource names as ga_trackingId.
	 */
	public Tracker newTracker(int configResId) {
		// Only ga_trackingId is read here; the library also applies the resource's other tracker
		// settings.
		String trackingId = null;
		XmlResourceParser parser = context.getResources().getXml(configResId);
		try {
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					trackingId = parser.nextText();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "tracker settings unreadable", e);
		} finally {
			parser.close();
		}
		return new Tracker(this, trackingId);
	}

	synchronized void queue(Map<String, String> hit) {
		localHits.add(hit);
		Log.i(TAG, "queued " + hit);
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}

	/**
	 * Here the queued hits are only logged and dropped; the library sends them to the Google
	 * Analytics servers.
	 */
	public synchronized void dispatchLocalHits() {
		for (Map<String, String> hit : localHits) {
			Log.i(TAG, "dispatched " + hit);
		}
		localHits.clear();
	}
}

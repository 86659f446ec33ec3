// Stand-in for Google Analytics v3's EasyTracker (not served by any registry reached here): it
// keeps the hits it is given instead of sending them.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/**
	 * Ignores ctx; the real one reads its settings through it.
	 */
	public static synchronized EasyTracker getInstance(Context ctx) {
		if (instance == null) instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		activityHit("start", activity);
	}

	public void activityStop(Activity activity) {
		activityHit("stop", activity);
	}

	private void activityHit(String what, Activity activity) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("activity", what);
		hit.put("screen", activity.getClass().getName());
		send(hit);
	}

	public synchronized void send(Map<String, String> hit) {
		hits.add(hit);
	}
}

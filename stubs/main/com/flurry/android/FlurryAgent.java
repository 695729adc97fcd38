/* Stand-in for Flurry's FlurryAgent (analytics service): events go to the Android log. */
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {
	public static void logEvent(String eventId) {
		Log.i("FlurryAgent", "Event: " + eventId);
	}
}

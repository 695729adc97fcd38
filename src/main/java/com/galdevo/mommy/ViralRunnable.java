package com.galdevo.mommy;

import android.content.Intent;
import android.util.Log;

public class ViralRunnable implements Runnable {
	/**
	 * Volatile, so the value written by stop() is seen by run().
	 */
	private volatile boolean runTask = false;
	SplashScreen rootActivity;

	public ViralRunnable(SplashScreen _rootActivity) {
		runTask = true;
		rootActivity = _rootActivity;
	}

	public void run() {
		Log.v("ViralRunnable", "run starts in Runnable()");
		// The splash always finishes, but the next activity starts only if stop() was not the last call.
		rootActivity.finish();
		if (runTask) {
			Log.v("ViralRunnable", "start com.galdevo.mommy.Dontlike");
			rootActivity.startActivity(new Intent("com.galdevo.mommy.Dontlike"));
		}
	}

	public void stop() {
		runTask = false;
	}

	public void start() {
		runTask = true;
	}
}

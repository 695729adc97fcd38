/*
 * Opens the main game activity with Robolectric and checks its wiring: the sound engine follows
 * the activity's pause, resume and destroy, the rate prompt's three buttons write the apprater
 * preferences that decide whether it shows again, and the ad interface can put a banner into the
 * ad layout. Every test goes through open(), which starts engine threads, so tearDown stops the
 * service.
 */
package com.galdevo.mommy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.adwhirl.AdWhirlLayout;
import com.galdevo.common.SoundEngineInternal;
import com.mobfox.sdk.MobFoxView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DontLikeTest {
	private ActivityController<DontLike> controller;

	/** Opens DontLike from the intent that the splash sends. */
	private DontLike open() {
		Intent intent = new Intent("com.galdevo.mommy.Dontlike");
		// The component comes from resolving the splash's action, as on a device.
		intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		controller = Robolectric.buildActivity(DontLike.class, intent).setup();
		return controller.get();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		SoundEngineInternal.getInstance().stopService();
	}

	@Test
	public void mainScreenRunsSoundEngineWithActivity() throws Exception {
		DontLike activity = open();
		assertNotNull(activity.findViewById(R.id.game_gl_surfaceview));
		assertNotNull(activity.findViewById(R.id.adwhirl_layout));
		SoundEngineInternal engine = SoundEngineInternal.getInstance();
		// currentContext is private static, so reflection checks that setContext got this
		// activity.
		assertSame(activity, ReflectionHelpers.getStaticField(SoundEngineInternal.class, "currentContext"));
		Thread callback = ReflectionHelpers.getField(engine, "callbackThread");
		Thread audio = ReflectionHelpers.getField(engine, "audioTrackingThread");
		assertTrue(callback.isAlive() && audio.isAlive());

		controller.pause();
		// servicePaused flips with onPause and onResume.
		assertTrue((Boolean) ReflectionHelpers.getField(engine, "servicePaused"));
		controller.resume();
		assertFalse((Boolean) ReflectionHelpers.getField(engine, "servicePaused"));

		controller.pause().stop().destroy();
		callback.join(2000);
		audio.join(2000);
		// Destroy stops both engine threads; 2 s bounds each join.
		assertFalse(callback.isAlive() || audio.isAlive());
	}

	@Test
	public void ratePromptButtons() {
		open();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof RateDialog && prompt.isShowing());
		assertTrue(((RateDialog) prompt).promptShown());

		// Remind me later records the request time and leaves dontshowagain false, so the next
		// open shows the prompt again.
		prompt.findViewById(R.id.remind_button).performClick();
		assertFalse(prompt.isShowing());
		assertTrue(Math.abs(System.currentTimeMillis() - prefs().getLong("kAppiraterReminderRequestDate", 0)) < 5000);
		assertFalse(prefs().getBoolean("dontshowagain", false));

		DontLike activity = open();
		prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.rate_button).performClick();
		assertFalse(prompt.isShowing());
		assertTrue(prefs().getBoolean("dontshowagain", false));
		// isAmazonMarket is false, so Rate opens the market link for this package and logs
		// RATE_APP.
		assertEquals("market://details?id=com.galdevo.mommy", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.contains("RATE_APP"));

		// With no store app to open the link, Rate still closes the prompt.
		prefs().edit().clear().commit();
		open();
		prompt = ShadowDialog.getLatestDialog();
		// With checkActivities on, starting an activity that nothing resolves throws, as on a
		// device without a store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		prompt.findViewById(R.id.rate_button).performClick();
		assertFalse(prompt.isShowing());
	}

	@Test
	public void noThanksStopsThePrompt() {
		open();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.no_button).performClick();
		assertFalse(prompt.isShowing());
		assertTrue(prefs().getBoolean("dontshowagain", false));

		controller.pause().stop().destroy();
		open();
		// Getting the same dialog back shows that the second open created no prompt.
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	@Test
	public void mobfoxBannerShowsInAdWhirlLayout() {
		DontLike activity = open();
		AdWhirlLayout layout = (AdWhirlLayout) activity.findViewById(R.id.adwhirl_layout);
		// The layout keeps the interface private, so reflection fetches the CustomEvents set in
		// onCreate.
		CustomEvents events = ReflectionHelpers.getField(layout, "adWhirlInterface");

		events.mobfoxBanner();
		// Runs the main looper's queue so any posted view change takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof MobFoxView);
	}
}

/*
 * Checks the splash activity's timing and microphone gate under Robolectric's paused main looper:
 * after 5 s it finishes and sends the action that resolves to DontLike, leaving early finishes it
 * without a next screen, and a device without the microphone feature gets a closing dialog
 * instead. Time moves only through idleFor, so the 4.9 s and 5 s steps pin the delay.
 */
package com.galdevo.mommy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galdevo.common.ShadowAudioRecordWithoutMic;
import com.galdevo.common.SoundEngineInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void launchStartsMainScreenAfterFiveSeconds() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		assertNotNull(splash.findViewById(R.id.SplashImageView));

		// At 4.9 s the delay has not run; the next 100 ms reaches 5 s exactly.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("com.galdevo.mommy.Dontlike", next.getAction());
		// Resolves the action through the manifest, as the system would.
		ComponentName main = next.resolveActivity(splash.getPackageManager());
		assertEquals(DontLike.class.getName(), main.getClassName());

		DontLike game = Robolectric.buildActivity(DontLike.class, next.setComponent(main)).setup().get();
		assertNotNull(game.findViewById(R.id.game_gl_surfaceview));
		// Opening DontLike started the engine's threads, which are stopped here.
		SoundEngineInternal.getInstance().stopService();
	}

	@Test
	public void leavingEarlyFinishesWithoutMainScreen() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		// Pausing before the delay ends finishes the splash, and the delayed start never comes.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertTrue(controller.get().isFinishing());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// Coming back before the delay ends still opens the main screen.
		controller = Robolectric.buildActivity(SplashScreen.class).setup();
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("com.galdevo.mommy.Dontlike", shadowOf(controller.get()).getNextStartedActivity().getAction());
	}

	@Test
	@Config(shadows = ShadowAudioRecordWithoutMic.class)
	public void noMicrophoneShowsClosingDialog() {
		// A device with a microphone whose recorder fails (the mic is busy) goes on to the main screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		SplashScreen busy = Robolectric.setupActivity(SplashScreen.class);
		// The 5 s idle lets the delayed start run, so its action can be checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals("com.galdevo.mommy.Dontlike", shadowOf(busy).getNextStartedActivity().getAction());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_MICROPHONE, false);
		// With the feature off, the dialog appears during setup, before any delay.
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Sorry, CookiesKid can't work without microphone.", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles the main looper so anything the click posted runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// The negative button ends the splash without starting DontLike.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}

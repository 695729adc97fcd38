/*
 * Starts NotificationServiceForMommy with a text extra and checks the posted notification: its
 * title, text, sound default, auto-cancel flag and a tap intent that opens DontLike, plus that the
 * service stops itself. A second start shows that the notification is replaced rather than
 * stacked.
 */
package com.galdevo.mommy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceForMommyTest {

	private ServiceController<NotificationServiceForMommy> start(String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationServiceForMommy.class)
				.putExtra("textNotification", text);
		// create then startCommand(flags 0, startId 1) runs onStartCommand as a real start would.
		return Robolectric.buildService(NotificationServiceForMommy.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void postsNotificationThatOpensMainScreen() {
		ServiceController<NotificationServiceForMommy> service = start("Time for cookies");
		ShadowNotificationManager manager = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));

		// The notification is posted under id 1.
		Notification notification = manager.getNotification(1);
		assertEquals("Mommy!", shadowOf(notification).getContentTitle().toString());
		assertEquals("Time for cookies", shadowOf(notification).getContentText().toString());
		assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DontLike.class.getName(), tap.getComponent().getClassName());
		// stopSelf was called once the notification was posted.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		start("Dinner is ready");
		// Same id 1, so the new text replaces the old and the count stays at one.
		assertEquals(1, manager.size());
		assertEquals("Dinner is ready", shadowOf(manager.getNotification(1)).getContentText().toString());
	}
}

/*
 * Posts one notification that plays the default sound and opens the DontLike activity when tapped,
 * then stops the service. Its text comes from the starting intent's "textNotification" extra. All
 * the work happens in onStart, which is also the only place the manager and notification fields
 * are set.
 */
package com.galdevo.mommy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class NotificationServiceForMommy extends Service {
	  private final String myBlog = "http://blog.example/";
	      private NotificationManager notificationManager;
	      private Notification myNotification;

	      @Override
	      public IBinder onBind(Intent intent){
	          // Returning null means clients cannot bind, so the service is used only through
	          // start requests.
	          return null;
	      }

	      @Override
	      public void onCreate() {
	          // Code to execute when the service is first created
	    	
	      }

	      @Override
	      public void onDestroy() {
	          super.onDestroy();
	      }

	      @Override
	      public void onStart(Intent intent, int startid) {
	          super.onStart(intent, startid);

	          notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	          // A new notification is built on each start request, so settings from an earlier
	          // start never carry over.
	          myNotification = new Notification(R.drawable.icon, "Mommy!", System.currentTimeMillis());
	                  
	          Context context = getApplicationContext();
	          String notificationTitle = "Mommy!";
	          String notificationText = intent.getStringExtra("textNotification");
	          Intent gameIntent = new Intent(this, DontLike.class);      
	          gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          // With request code 0 and flags 0, a matching PendingIntent that already exists is
	          // reused instead of a new one being made.
	          PendingIntent pending = PendingIntent.getActivity(getBaseContext(), 0, gameIntent, 0);

	          myNotification.defaults |= Notification.DEFAULT_SOUND;
	          // Auto-cancel removes the notification once the user taps it.
	          myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	          myNotification.setLatestEventInfo(context, notificationTitle, notificationText, pending);
	          // The id is always 1, so each start replaces the previous notification instead of
	          // adding a second one.
	          notificationManager.notify(1, myNotification);
	          

	          // Stopping right after posting makes each start request a one-shot job, and the
	          // notification stays up after the service ends.
	          stopSelf();
	      }

	      @Override
	      public boolean onUnbind(Intent intent) {
	          return super.onUnbind(intent);
	      }

}

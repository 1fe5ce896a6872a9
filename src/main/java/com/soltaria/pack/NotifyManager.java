/*
 * Posts a status-bar notification that opens a given activity when tapped, built as a legacy
 * Notification and then finished through Notification.Builder.
 */
package com.soltaria.pack;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotifyManager {
	
	public void playNotification( Context context,  Class<?> screenToGoAfterClick, String textNotification, String titleNotification , int iconSmall) {
	 // The id is fixed, so each call replaces the previous notification instead of adding another.
	 int SIMPLE_NOTIFICATION_ID = 1;
     NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
     
     Notification notifyDetails = new Notification(iconSmall, titleNotification, System.currentTimeMillis());
     long[] patron = {100,100,200,300};
     notifyDetails.vibrate = patron;
     notifyDetails.defaults = Notification.DEFAULT_ALL;
     // Auto-cancel removes the notification once it is tapped.
     notifyDetails.flags = notifyDetails.flags | Notification.FLAG_AUTO_CANCEL;
  
     CharSequence contentTitle = titleNotification;

     CharSequence contentText = textNotification;
     Intent notifyIntent = new Intent(context, screenToGoAfterClick);
     // NEW_TASK is needed to start an activity from a context that may not be an activity.
     notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
     PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent,Intent.FLAG_ACTIVITY_NEW_TASK);
     notifyDetails.tickerText= textNotification;
     // Rebuilds the notification with its title, text and tap intent added.
     notifyDetails = Notification.Builder.recoverBuilder(context, notifyDetails).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
     
    try { 
     	// Any exception from posting is swallowed, so a failure shows nothing.
     	mNotificationManager.notify(SIMPLE_NOTIFICATION_ID, notifyDetails);
	} catch (Exception e) {}    
    
	}

}

/*
 * Posts the reminder named by the extras title and cont as an auto-cancelling notification on the
 * "remind" channel, creating that channel on every broadcast.
 */
package dorroro.sqy.tranveh.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Shows the reminder that autoremind set, with the extras title and cont. */
public class AlamrReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists with the same id does not add a second channel.
		nm.createNotificationChannel(new NotificationChannel("remind", "提醒", NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, "remind")
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("cont"))
				.setAutoCancel(true)
				.build();
		// The notification id is the action's hash. Alarms with the same action replace one
		// another, while different actions stack; a null action would throw here.
		nm.notify(intent.getAction().hashCode(), notification);
	}
}

/*
 * Posts the Notification found in the broadcast's "notification" extra under the id in
 * "notification_id", which is 0 when absent; any exception is swallowed.
 */
package com.landario.recoverbin.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyNotificationPublisher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra("notification");
            int id = intent.getIntExtra("notification_id", 0);
            // An intent lacking the extra posts nothing.
            if (notification != null) {
                // Reusing an id replaces the notification already shown under it.
                notificationManager.notify(id, notification);
            }
        } catch (Exception ignored) {
        }
    }
}

/*
 * Handles incoming Firebase messages as well as new tokens, since it extends the token service.
 * Unless pushes are disabled in the "firedNotifications" preferences, each message's text is
 * picked from its data and broadcast to MNotificationsBroadcast with the message and event ids,
 * then the raw data goes to MSupport.handlePush. showNotification posts a system notification that
 * opens GameStartActivity, but only while LifeCycleHandler reports no activity started or resumed.
 */
package com.selmelia.royaljourney2.google;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selmelia.mengine.lib.MNotificationsBroadcast;
import com.selmelia.mengine.lib.MSupport;

import java.util.Map;

public class FcmListenerService extends FcmInstanceIDListenerService
{

    private static final String DEFAULT_NOTIFICATION_CHANNEL = "notifications";


    @Override
    public void onMessageReceived(RemoteMessage message) {
        SharedPreferences preferences = getSharedPreferences("firedNotifications", Context.MODE_PRIVATE);
        // A missing "enabled" key counts as enabled, so pushes flow until the flag is explicitly
        // stored as false.
        boolean pushEnabled = preferences.getBoolean("enabled", true);
        if (!pushEnabled)
            return;

        {
            Map<String, String> data = message.getData();

            // Keys are tried in order and the first non-null value wins.
            String[] keys = {"default", "message",};
            // Stays null when the data has neither key, and the broadcast then carries a null text
            // extra.
            String text = null;


            for (String k: keys) {
                text = data.get(k);
                if (text != null) {
                    break;
                }
            }


            String eventId = data.get("eventId");
            Intent notifyIntent = new Intent(this, MNotificationsBroadcast.class)
                    .putExtra("category", DEFAULT_NOTIFICATION_CHANNEL)
                    .putExtra("receivedBy", "remote")
                    .putExtra("text", text)
                    .putExtra("id", message.getMessageId())
                    .putExtra("eventId", eventId);

            sendBroadcast(notifyIntent);




            MSupport.handlePush(this, message.getData());

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, GameStartActivity.class).putExtra("openedByNotificationID", "push"), PendingIntent.FLAG_UPDATE_CURRENT);

        }
    }

    private void showNotification(String message) {

        // Both LifeCycleHandler checks must report hidden; if any activity is started or resumed,
        // nothing is shown.
        if (!LifeCycleHandler.isApplicationInForeground() && !LifeCycleHandler.isApplicationVisible()) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, GameStartActivity.class).putExtra("openedByNotificationID", "push"), PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "push")
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                notification.setSmallIcon(R.mipmap.icon);
            } else {
                notification.setSmallIcon(R.drawable.notif);
                notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon));
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The fixed id 1 means each new notification replaces the previous one rather than
            // stacking.
            notificationManager.notify(1, notification.build());
        }
    }
}

/*
 * Builds a notification from the intent's "text", "id" and "category" extras and posts it under an
 * int id derived from "id", so a repeated id replaces the notification already shown. It creates a
 * missing channel on demand. It points the tap at the package's GameStartActivity through a
 * PendingIntent keyed by the same id. It also stores the text in "notification_file" before
 * posting.
 */
package com.selmelia.mengine.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Receives LocalNotifSend's alarms and FcmListenerService's broadcast and posts the notification.
 * "id" is the msgId (a String) from those senders and an int code from the cancel paths.
 * Nothing is posted while the game is in the foreground, when the "enabled" flag in
 * "firedNotifications" is false, or for a data-only push (no text).
 */
public class MNotificationsBroadcast extends BroadcastReceiver {

    private static final String DEFAULT_NOTIFICATION_CHANNEL = "notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MEngineActivity.isForeground()) {
            return;
        }
        SharedPreferences fired = context.getSharedPreferences("firedNotifications", Context.MODE_PRIVATE);
        // A missing "enabled" key counts as true, so notifications stay on until something writes
        // false.
        if (!fired.getBoolean("enabled", true)) {
            return;
        }

        String text = intent.getStringExtra("text");
        if (text == null || text.isEmpty()) {
            return;
        }
        Object idExtra = intent.getExtras() != null ? intent.getExtras().get("id") : null;
        String id = idExtra != null ? String.valueOf(idExtra) : "";
        // An Integer extra is used as it is; any other value goes through its string form, e.g.
        // msgId "abc" gives "abc".hashCode() = 97*961 + 98*31 + 99 = 96354.
        int notificationId = idExtra instanceof Integer ? (Integer) idExtra : id.hashCode();

        String channel = intent.getStringExtra("category");
        if (channel == null || channel.isEmpty()) {
            channel = DEFAULT_NOTIFICATION_CHANNEL;
        }

        String packageName = context.getPackageName();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification in a channel that does not exist is dropped on API 26+.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channel) == null) {
            // Only the default channel gets the readable name "Notifications"; any other channel
            // is shown under its own id.
            String name = channel.equals(DEFAULT_NOTIFICATION_CHANNEL) ? "Notifications" : channel;
            manager.createNotificationChannel(
                    new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The tap opens the launcher activity (GameStartActivity) with the notification id.
        Intent tap = new Intent().setClassName(context, packageName + ".GameStartActivity");
        // NEW_TASK is required because the activity is launched from outside any activity's task.
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tap.putExtra("openedByNotificationID", id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_IMMUTABLE exists from API 23; from API 31 the platform rejects pending intents
            // that set neither mutability flag.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Using notificationId as the request code gives each id its own PendingIntent, and
        // UPDATE_CURRENT refreshes the extras when the same id is reused.
        PendingIntent pending = PendingIntent.getActivity(context, notificationId, tap, flags);

        // The icon is looked up by name at run time; getIdentifier returns 0 when there is no
        // "notif" drawable.
        int icon = context.getResources().getIdentifier("notif", "drawable", packageName);
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true);

        // MEngineActivity.onResume clears the kept text.
        context.getSharedPreferences("notification_file", Context.MODE_PRIVATE).edit()
                .putString("notification_text", text)
                .apply();

        manager.notify(notificationId, builder.build());
    }
}

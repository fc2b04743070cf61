/*
 * Checks the game's notification plumbing on a Robolectric device: local notifications scheduled
 * as exact alarms, posted only once the game is in the background, cancelled by id, and mapped to
 * request codes stored in the LOCAL_NOTIF_PREF_IDS preferences. It also covers channels, a
 * swapped-in alarm receiver, the enabled flags, and the Firebase messaging service that receives
 * tokens and pushes. Each test launches MainActivity through GameHost, drives the shadow
 * AlarmManager and NotificationManager through the small helpers at the bottom, and calls idle()
 * after each step so that work posted to the main looper has run before it asserts.
 */
package com.selmelia.royaljourney2.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selmelia.mengine.lib.MEngineActivity;
import com.selmelia.mengine.lib.MEngineHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    public static class OtherReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) { }
    }

    @Before
    public void reset() {
        // The token flag is static and outlives a test, so it is cleared here; the token test
        // needs isDeviceTokenRefreshed() to start out false.
        ReflectionHelpers.setStaticField(FcmInstanceIDListenerService.class, "tokenReceived", false);
    }

    @Test
    public void anAlarmPostsItsTextInItsChannelAndTheTapOpensTheGame() throws Exception {
        MainActivity main = GameHost.launch(new Intent());
        long now = System.currentTimeMillis();
        main.LocalNotifSend("Come back!", "daily", 60, "bell", null);
        main.LocalNotifSend("Event!", "ev", 5, null, "events");
        idle();
        ScheduledAlarm daily = alarm("daily");
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, daily.getWindowLengthMs());
        // The delay is in seconds: 60 becomes now + 60000 ms, and the 1000 ms tolerance covers the
        // time between reading the clock and scheduling.
        assertEquals(now + 60000, daily.getTriggerAtMs(), 1000);
        // Alarms fired while the game is in the foreground post nothing (see the last test), so
        // the activity is paused and stopped first.
        background(main);
        fire("daily");
        fire("ev");
        Notification n = posted("Come back!");
        assertEquals("notifications", n.getChannelId());
        assertEquals(R.drawable.notif, n.getSmallIcon().getResId());
        assertEquals("events", posted("Event!").getChannelId());
        n.contentIntent.send();
        idle();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameStartActivity.class.getName(), tap.getComponent().getClassName());
        // The tap only records its id once GameStartActivity is built from the started intent;
        // openedByNotificationID then holds the alarm's id "daily".
        Robolectric.buildActivity(GameStartActivity.class, tap).setup();
        assertEquals("daily", MEngineHelper.getStringForKey("openedByNotificationID", ""));
    }

    @Test
    public void cancelCancelAllClearBadgesChannelsAndAnotherReceiver() throws Exception {
        MainActivity main = GameHost.launch(new Intent());
        main.LocalNotifSend("A", "a", 100, null, null);
        main.LocalNotifSend("B", "b", 100, null, null);
        main.LocalNotifSend("C", "c", 1, null, null);
        idle();
        background(main);
        fire("c");
        main.LocalNotifCancel("a");
        idle();
        assertNull(alarm("a"));
        assertNotNull(alarm("b"));
        main.LocalNotifCancelAll();
        main.ClearBadges();
        idle();
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, notifs().size());

        // Channels are created and deleted by calling MEngineActivity methods by name through
        // reflection.
        channel(main, "createNotificationChannel", "news", "News", "Daily news");
        assertEquals("Daily news", manager().getNotificationChannel("news").getDescription());
        channel(main, "deleteNotificationChannel", "news");
        assertNull(manager().getNotificationChannel("news"));

        // Once the receiver is swapped, new alarms target OtherReceiver, and cancelling "d" still
        // finds and removes that alarm.
        main.setCustomNotificationReceiver(OtherReceiver.class);
        main.LocalNotifSend("D", "d", 1, null, null);
        idle();
        assertEquals(OtherReceiver.class.getName(),
                shadowOf(alarm("d").operation).getSavedIntent().getComponent().getClassName());
        main.LocalNotifCancel("d");
        idle();
        assertNull(alarm("d"));
    }

    @Test
    public void theSystemSettingDecidesEnabledAndTheStoredFlagSilencesAlarms() throws Exception {
        MainActivity main = GameHost.launch(new Intent());
        // The system-level setting alone drives both getters; the stored flag set at 115 leaves
        // them true but stops fired alarms from posting.
        notifs().setNotificationsEnabled(false);
        assertFalse(main.isNotificationsEnable());
        assertFalse(main.isNotificationsEnabled());
        notifs().setNotificationsEnabled(true);
        main.setNotificationsEnabled(false);
        assertTrue(main.isNotificationsEnable());
        assertTrue(main.isNotificationsEnabled());
        main.LocalNotifSend("A", "a", 1, null, null);
        idle();
        background(main);
        fire("a");
        assertEquals(0, notifs().size());
    }

    @Test
    public void moreThan500StoredIdsCancelEveryAlarmAtStart() throws Exception {
        // Stores one id, "a", and schedules its alarm.
        GameHost.launch(new Intent()).LocalNotifSend("A", "a", 100, null, null);
        idle();
        SharedPreferences ids = RuntimeEnvironment.getApplication().getSharedPreferences("LOCAL_NOTIF_PREF_IDS", 0);
        SharedPreferences.Editor old = ids.edit();
        // Adds 499 ids, old1 to old499, for a total of 500, which a launch still keeps: the count
        // reads 500 and alarm "a" survives.
        for (int i = 1; i < 500; i++) old.putInt("old" + i, i);
        old.commit();
        assertEquals(500, GameHost.launch(new Intent()).getCountNotifIDS());
        assertNotNull(alarm("a"));
        // A 501st id goes past the limit, so the next launch cancels every alarm and the count
        // drops to 0.
        ids.edit().putInt("old500", 500).commit();
        assertEquals(0, GameHost.launch(new Intent()).getCountNotifIDS());
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void aNewTokenAndAPushReachTheGameThroughTheOneMessagingService() throws Exception {
        MainActivity main = GameHost.launch(new Intent());
        assertFalse(main.isDeviceTokenRefreshed());
        assertEquals("", main.getDeviceToken());
        messagingService().onNewToken("tok-1");
        assertTrue(main.isDeviceTokenRefreshed());
        assertEquals("tok-1", main.getDeviceToken());
        background(main);
        // A push shows its "message" text in the "notifications" channel, tapping it carries
        // google.message_id as openedByNotificationID, and the whole payload is stored as JSON
        // under push_data.
        push("message", "Energy full", "eventId", "e1", "google.message_id", "m1");
        Notification n = posted("Energy full");
        assertEquals("notifications", n.getChannelId());
        assertEquals("m1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("openedByNotificationID"));
        assertEquals("e1", new JSONObject(MEngineHelper.getStringForKey("push_data", "")).getString("eventId"));
        // When both "default" and "message" are present, the "default" text ("Spaced") is the one
        // posted.
        push("default", "Spaced", "message", "Plain");
        assertNotNull(posted("Spaced"));
        main.setNotificationsEnabled(false);
        push("message", "Off", "eventId", "e2");
        // While disabled, the push posts nothing and leaves push_data alone, so it still holds the
        // earlier "Spaced" payload.
        assertNull(posted("Off"));
        assertEquals("Spaced", new JSONObject(MEngineHelper.getStringForKey("push_data", "")).getString("default"));
        main.setNotificationsEnabled(true);
        // A "sync" push only updates push_data: the notification count stays at the two posted
        // before.
        push("sync", "inventory", "google.message_id", "m3");
        assertEquals(2, notifs().size());
        assertEquals("inventory", new JSONObject(MEngineHelper.getStringForKey("push_data", "")).getString("sync"));
    }

    @Test
    public void aNewIdTakesTheLowestFreeCodeAndAKnownIdKeepsItsCode() throws Exception {
        // Codes 0, 1 and 3 are taken: "new" gets the lowest free code 2, and "next" then gets 4.
        // "y" keeps its code 1, and sending it again replaces its alarm, so the text becomes "Y2"
        // and only three alarms exist.
        RuntimeEnvironment.getApplication().getSharedPreferences("LOCAL_NOTIF_PREF_IDS", 0).edit()
                .putInt("x", 0).putInt("y", 1).putInt("z", 3).commit();
        MainActivity main = GameHost.launch(new Intent());
        main.LocalNotifSend("N", "new", 10, null, null);
        main.LocalNotifSend("M", "next", 10, null, null);
        main.LocalNotifSend("Y1", "y", 10, null, null);
        main.LocalNotifSend("Y2", "y", 20, null, null);
        idle();
        assertEquals(2, shadowOf(alarm("new").operation).getRequestCode());
        assertEquals(4, shadowOf(alarm("next").operation).getRequestCode());
        assertEquals(1, shadowOf(alarm("y").operation).getRequestCode());
        assertEquals("Y2", shadowOf(alarm("y").operation).getSavedIntent().getStringExtra("text"));
        assertEquals(3, alarms().getScheduledAlarms().size());
    }

    @Test
    public void nothingIsPostedWhileTheGameIsInTheForeground() throws Exception {
        MainActivity main = GameHost.launch(new Intent());
        assertTrue(MEngineActivity.isForeground());
        // Neither a fired alarm nor a push posts anything while MEngineActivity reports that it is
        // in the foreground.
        main.LocalNotifSend("A", "a", 1, null, null);
        idle();
        fire("a");
        push("message", "Hi");
        assertEquals(0, notifs().size());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void background(MainActivity main) {
        // Pause and then stop, in the order the system uses, so the activity no longer counts as
        // foreground.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
        idle();
    }

    private static void fire(String id) {
        alarms().fireAlarm(alarm(id));
        idle();
    }

    private static void push(String... keysAndValues) throws Exception {
        Bundle data = new Bundle();
        // Arguments alternate key, value; an odd count would throw on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        messagingService().onMessageReceived(new RemoteMessage(data));
        idle();
    }

    /** The one service that FCM hands every MESSAGING_EVENT of the app to, as it resolves it. */
    private static FirebaseMessagingService messagingService() throws Exception {
        // The service is found through the package manager, the same lookup FCM uses, so the test
        // exercises whichever class the manifest registers.
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        return Robolectric.buildService(Class.forName(info.serviceInfo.name)
                .asSubclass(FirebaseMessagingService.class)).create().get();
    }

    private static void channel(MainActivity main, String method, String... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) params[i] = ClassParameter.from(String.class, args[i]);
        ReflectionHelpers.callInstanceMethod(MEngineActivity.class, main, method, params);
    }

    private static ScheduledAlarm alarm(String id) {
        // Alarms are matched by the "id" extra of their PendingIntent's saved intent; null means
        // no alarm with that id, which the cancel checks rely on.
        for (ScheduledAlarm a : alarms().getScheduledAlarms())
            if (id.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("id"))) return a;
        return null;
    }

    private static Notification posted(String text) {
        for (Notification n : notifs().getAllNotifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        return null;
    }

    private static NotificationManager manager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static ShadowNotificationManager notifs() {
        return shadowOf(manager());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }
}

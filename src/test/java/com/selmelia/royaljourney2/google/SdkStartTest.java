/*
 * Tests of when and how MainActivity and MPromo start the third-party SDKs and pass data to them.
 * When the MEnginePreferences file holds legacyApproved "true", the SDKs start at launch;
 * otherwise they start only when initializeSDK is called. Results are read from EngineLog for
 * native calls, from ShadowLog by tag for what the SDK classes log, and from the preferences file.
 * reset clears both logs, the preferences, and two static fields before each test, and
 * stopWatchdogs interrupts the ANRWatchDog threads afterwards, so no test sees another's state.
 */
package com.selmelia.royaljourney2.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dralatec.traceback.DralatecTraceback;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.selmelia.mengine.lib.MAdvertisingHelper;
import com.selmelia.mpromo.lib.MPromo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mengine.EngineLog;
import org.OpenUDID.OpenUDID_manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("MEnginePreferences", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins every message logged under the tag in log order, each followed by a newline; gives ""
     * when nothing was logged.
     */
    private static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    /**
     * Collects the live ANRWatchDog threads. Tests compare a set taken before launch with one
     * taken after to count new watchdogs.
     */
    private static Set<Thread> watchdogs() {
        Set<Thread> set = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof ANRWatchDog) set.add(t);
        return set;
    }

    private static MainActivity approvedLaunch() throws Exception {
        // commit writes synchronously, so the flag is already stored when the activity reads it
        // during launch.
        prefs().edit().putString("legacyApproved", "true").commit();
        return GameHost.launch(new Intent());
    }

    @Before
    public void reset() {
        EngineLog.clear();
        ShadowLog.clear();
        prefs().edit().clear().commit();
        // These static values outlive an activity, so they are reset so that no test sees an
        // advertising id or MPromo instance from an earlier test.
        ReflectionHelpers.setStaticField(MAdvertisingHelper.class, "advertisingId", "");
        ReflectionHelpers.setStaticField(MPromo.class, "instance", null);
    }

    @After
    public void stopWatchdogs() {
        // Watchdog threads started by a test are interrupted so they do not keep running into
        // later tests.
        for (Thread t : watchdogs()) t.interrupt();
    }

    @Test
    public void legacyApprovalStartsTheSdksAtLaunch() throws Exception {
        Set<Thread> before = watchdogs();
        MainActivity main = approvedLaunch();
        Set<Thread> started = watchdogs();
        started.removeAll(before);
        // Exactly one watchdog starts at an approved launch. With no conversion data yet, the
        // source id is "Organic" and the UID is the one AppsFlyer reports.
        assertEquals(1, started.size());
        assertEquals("Organic", main.getAppsflyerSourceId());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(main), main.getAppsflyerUID());
        assertTrue(log("AppsFlyerLib").contains("start: devKey=local-dev-key, channel=null"));
        assertNotNull(MPromo.getInstance().getConfig().getDeeplinkResponseListener());
        // No service is bound at an approved launch, unlike the initializeSDK path below, which
        // binds one.
        assertTrue(shadowOf(main.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void engineStartsTheSdksLaterAndOnlyThenMPromoGetsBackAndLifecycle() throws Exception {
        MainActivity early = GameHost.launch(new Intent());
        // Without approval, neither the event nor back and destroy may reach Firebase or MPromo's
        // native calls before the SDKs start.
        early.firebaseLogEvent("early", "{}");
        early.onBackPressed();
        early.onDestroyHook();
        idle();
        assertFalse(EngineLog.lines(), EngineLog.lines().contains("nativeMPromo"));
        assertEquals("", log("FirebaseAnalytics"));

        MainActivity main = GameHost.launch(new Intent());
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.BillingService");
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(store);
        // Registers a service for the Play billing bind action so a bind can succeed; after
        // initializeSDK exactly one connection is bound.
        shadowOf(app().getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        main.initializeSDK();
        idle();
        assertEquals("Organic", main.getAppsflyerSourceId());
        assertEquals(1, shadowOf(main.getApplication()).getBoundServiceConnections().size());
        main.onBackPressed();
        main.onDestroyHook();
        assertTrue(EngineLog.lines().contains("mengine: nativeMPromoDestroy()"));
    }

    @Test
    public void advertisingIdArrivesOnceTheSdksStart() throws Exception {
        MainActivity main = GameHost.launch(new Intent());
        String id = AdvertisingIdClient.getAdvertisingIdInfo(main).getId();
        assertEquals("", main.getAdvertisingId());
        main.initializeSDK();
        // Polls up to 250 times, 20 ms apart (about 5 s), and runs main-thread work each time,
        // until both ids are set. Concatenating the two ids checks both at once: if only the
        // activity has the id, the string is id, not id + id.
        for (int i = 0; i < 250 && !(main.getAdvertisingId() + MAdvertisingHelper.getAdvertisingId()).equals(id + id); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(id, main.getAdvertisingId());
        assertEquals(id, MAdvertisingHelper.getAdvertisingId());
    }

    @Test
    public void androidIdsStayTheSameAcrossCallsAndRestarts() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MainActivity main = GameHost.launch(new Intent());
        // getAndroidId must give a non-empty value that does not change between calls, while
        // getAndroidId_new gives the raw ANDROID_ID setting.
        String id = main.getAndroidId();
        assertFalse(id.isEmpty());
        assertEquals(id, main.getAndroidId());
        assertEquals("a1b2c3", main.getAndroidId_new());
        // Clearing the static openUDID and launching again must give the same id, so the id does
        // not rest only on that cached field.
        ReflectionHelpers.setStaticField(OpenUDID_manager.class, "openUDID", null);
        assertEquals(id, GameHost.launch(new Intent()).getAndroidId());
    }

    @Test
    public void analyticsReachFirebaseAppsFlyerCrashlyticsAndTraceback() throws Exception {
        MainActivity main = approvedLaunch();
        main.firebaseLogEvent("level_up", "{\"level\":5}");
        // The malformed JSON "{\"a\":" is logged with empty parameters {}, and the empty AppsFlyer
        // parameter string below is logged as null.
        main.firebaseLogEvent("broken", "{\"a\":");
        main.appsflyerLogEvent("af_purchase", "{\"af_revenue\":1.5}");
        main.appsflyerLogEvent("af_open", "");
        MPromo promo = MPromo.getInstance();
        promo.CrashlyticsUserName("bob");
        promo.CrashlyticsLog("hi");
        promo.CrashlyticsSetKey("k", "v");
        promo.DralatecAddTags(new String[]{"t1", "t2"});
        promo.DralatecRemoveTags(new String[]{"t1"});
        idle();
        assertEquals("logEvent: level_up {level=5}\nlogEvent: broken {}\n", log("FirebaseAnalytics"));
        // Both tags are read because a failure could be logged under MainActivity; the text
        // "failed" must appear in neither.
        String af = log("AppsFlyerLib") + log("MainActivity");
        assertTrue(af, af.contains("logEvent: af_purchase {af_revenue=1.5}\nlogEvent: af_open null\n"));
        assertFalse(af, af.contains("failed"));
        assertTrue(log("FirebaseCrashlytics").contains("setUserId: bob\nlog: hi\nsetCustomKey: k = v\n"));
        List<String> tags = DralatecTraceback.getInstance().getTags();
        // Adding t1 and t2 and then removing t1 must leave t2 only.
        assertTrue(tags.contains("t2") && !tags.contains("t1"));
        assertEquals(Build.SUPPORTED_ABIS[0], promo.getAbi());
    }

    @Test
    public void organicStatusOverridesTheMediaSource() throws Exception {
        MainActivity main = approvedLaunch();
        // Reads the listener that launch registered with AppsFlyer, so conversion data can be
        // delivered as AppsFlyer would deliver it.
        AppsFlyerConversionListener listener = ReflectionHelpers.getField(AppsFlyerLib.getInstance(), "conversionListener");
        Map<String, Object> data = new HashMap<>();
        data.put("media_source", "ads");
        data.put("campaign", "spring");
        data.put("af_status", "Non-organic");
        listener.onConversionDataSuccess(data);
        // With af_status Non-organic, media_source becomes the source id and campaign is kept.
        assertEquals("ads", main.getAppsflyerSourceId());
        assertEquals("spring", main.getAppsflyerCampaign());
        data.put("af_status", "Organic");
        listener.onConversionDataSuccess(data);
        // With af_status Organic, the source id is "Organic" even though media_source is still
        // "ads".
        assertEquals("Organic", main.getAppsflyerSourceId());
    }

    @Test
    public void openedUrlNamingAnExclusiveMarksItActive() throws Exception {
        approvedLaunch();
        // An offer that names no exclusive stores nothing. offer=sony_exclusive stores "active"
        // under that key and leaves the other exclusive key unset.
        MPromo.getInstance().OnGameOpenURL("rj://open?offer=none");
        MPromo.getInstance().OnGameOpenURL("rj://open?offer=sony_exclusive");
        idle();
        assertEquals("active", prefs().getString("sony_exclusive", null));
        assertFalse(prefs().contains("samsung_exclusive"));
    }

    @Test
    public void storedRewardListSkipsAnEmptyRewardType() throws Exception {
        approvedLaunch();
        // Type "a" holds an empty object and is skipped. Type "b" holds one reward, x, so the list
        // has one entry.
        prefs().edit().putString("rewardList", "{\"a\":{},\"b\":{\"x\":{\"mRewardId\":\"x\",\"mCount\":2,\"mType\":1}}}").commit();
        List<MPromo.Reward> rewards = ReflectionHelpers.callInstanceMethod(MPromo.getInstance(), "getSharedPreferencesRewardList");
        assertEquals(1, rewards.size());
        assertEquals("x", rewards.get(0).mRewardId);
    }

    @Test
    public void installReferrerKeepsItsDecodedUtmKeys() {
        String saved = "{\"utm_campaign\":\"spring sale\",\"utm_source\":\"ads\"}";
        // The first referrer, URL-decoded once, is
        // utm_source=ads&utm_campaign=spring%20sale&gclid=x. Its value is decoded again to "spring
        // sale", and only the utm_ keys are kept, so gclid is dropped. The later referrers are
        // empty, end in a bare "%", or hold the bad escape "%zz". The saved JSON must be the same
        // after each, so none of them replace it.
        for (String referrer : new String[]{"utm_source%3Dads%26utm_campaign%3Dspring%2520sale%26gclid%3Dx", "",
                "utm_source%3Dads%26utm_term%3D50%", "utm_source%3D%25zz"}) {
            app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(app().getPackageName()).putExtra("referrer", referrer));
            idle();
            assertEquals(saved, prefs().getString("gpc_referrer", null));
        }
    }
}

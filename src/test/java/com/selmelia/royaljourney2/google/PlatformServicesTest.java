/*
 * Exercises the device and platform bridge that MEngineHelper and MainActivity give the engine:
 * device facts, paths, preferences, network checks, intents for links, mail, settings and store
 * pages, dialogs, clipboard, vibration, sharing, input, threads and string lookups. Each test
 * launches MainActivity through GameHost and shapes the device with Robolectric shadows or system
 * properties. Work the bridge posts is run with idle() on the main looper and with glFlush() on
 * the GL thread. Calls back into the engine are seen through EngineLog lines, which is why logs
 * are cleared right before the action being checked. reset() and restore() undo the shared static
 * state, such as the log, the FileProvider cache, preferences, the check address, the internet
 * listener and the default time zone, so each test starts from the same place.
 */
package com.selmelia.royaljourney2.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.util.Pair;
import android.view.PointerIcon;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.selmelia.mengine.lib.MEngineActivity;
import com.selmelia.mengine.lib.MEngineHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mengine.EngineLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {

    /**
     * The default time zone is captured when the test instance is made so restore() can put it
     * back after deviceFacts changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void reset() {
        EngineLog.clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        app().getSharedPreferences("MEnginePreferences", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void restore() {
        System.clearProperty("internet_check_address");
        MEngineHelper.SetHelperInternetListener(null);
        TimeZone.setDefault(zone);
    }

    @Test
    public void deviceFacts() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The sizes are in bytes (3072 MiB); getAvailableMemory reports 3072, so it returns
        // mebibytes.
        memory.availMem = 3072L << 20;
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf(app().getPackageManager()).setSystemFeature("com.amazon.software.headtracking", true);
        // Build facts, the feature flag, the zone and the locale are all set before launch().
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTMM");
        ShadowBuild.setTags("release-keys,test-keys");
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        RuntimeEnvironment.setQualifiers("+de-rAT");
        MainActivity main = launch();
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        long up = main.getUptimeSecs();
        // Advancing the shadow clock by 90 s must raise getUptimeSecs by exactly 90.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));

        assertEquals(3.6f, main.GetScreenMagnitude(), 0f);
        assertEquals(Pair.create(320, 470), main.getDisplaySize());
        assertEquals(3072, main.getAvailableMemory());
        assertTrue(main.getTotalMemory() > 0);
        assertTrue(main.isLowRamDevice());
        assertEquals(up + 90, main.getUptimeSecs());
        assertEquals("Amazon AFTMM", MEngineHelper.GetDeviceName());
        assertEquals("15", MEngineHelper.GetOSVersion());
        assertEquals(35, MEngineHelper.GetDeviceSDKVersion());
        assertTrue(MEngineHelper.IsFireTV() && MEngineHelper.IsHeadTracking() && MEngineHelper.isRooted());
        assertFalse(main.isSoftKeyboardAvailable() || main.isWindowedMode() || main.GetDeveloperMode());
        assertEquals(7, main.getStreamVolume());
        assertTrue(main.packageExists(main.getPackageName()));
        assertFalse(main.packageExists("com.example.none"));
        assertEquals("1.0", MEngineHelper.GetAppVersion());
        assertEquals(System.getProperty("http.agent"), MEngineHelper.GetUserAgent());
        // GMT+03:00 is 3 × 3600 = 10800 seconds.
        assertEquals(10800, MEngineHelper.GetGMTOffset());
        // The "+de-rAT" qualifier gives language "de-AT" and country "AT".
        assertArrayEquals(new Object[]{"de-AT"}, MEngineHelper.GetCurrentLanguage());
        assertEquals("AT", MEngineHelper.GetCountryCode());
    }

    @Test
    public void deviceNameCapitalizesTheMakerOnce() {
        // The maker's first letter is capitalised. When the model already begins with the maker
        // exactly ("motorola one"), only the model is returned, capitalised. Otherwise the maker
        // is put in front: "HTC" and "htc one" differ in case, so the result is "HTC htc one".
        String[][] cases = {{"samsung", "SM-G991B", "Samsung SM-G991B"}, {"motorola", "motorola one", "Motorola one"},
                {"Google", "Pixel 7", "Google Pixel 7"}, {"HTC", "htc one", "HTC htc one"}};
        for (String[] c : cases) {
            ShadowBuild.setManufacturer(c[0]);
            ShadowBuild.setModel(c[1]);
            assertEquals(c[2], MEngineHelper.GetDeviceName());
        }
    }

    @Test
    public void pathsAndStorage() throws Exception {
        // Both OBB paths come from extras on the intent that starts the activity, so this test
        // builds the activity itself instead of using launch().
        Intent extras = new Intent(app(), MainActivity.class)
                .putExtra("KD_OBB_PATH", "/obb/main.1.obb").putExtra("KD_PATCH_OBB_PATH", "/obb/patch.1.obb");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, extras).create().start().resume().get();
        // 100 total blocks, 20 free, 10 available; the expected 10 × BLOCK_SIZE shows the count
        // used is available blocks, not free ones.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);

        assertEquals(app().getFilesDir().getAbsolutePath(), MEngineHelper.GetFileDirectory());
        assertEquals(app().getFilesDir().getAbsolutePath(), main.GetFileDirectory());
        assertEquals(app().getNoBackupFilesDir().getAbsolutePath(), MEngineHelper.getNoBackupFileDirectory());
        assertEquals("/obb/main.1.obb", MEngineHelper.getObbFullPathName());
        assertEquals("/obb/patch.1.obb", main.GetPatchObbFullPathName());
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, MEngineHelper.getAvailableSize());
        List<String> assets = MEngineHelper.getAssets("");
        // Listing from the root includes nested entries such as "dir/file", and every listed path
        // must open through the AssetManager.
        assertTrue(assets.stream().anyMatch(a -> a.indexOf('/') > 0));
        for (String asset : assets) {
            main.getAssets().open(asset).close();
        }
    }

    @Test
    public void preferences() throws Exception {
        MainActivity main = launch();
        MEngineHelper.setBoolForKey("b", true);
        MEngineHelper.setIntegerForKey("i", 42);
        MEngineHelper.setFloatForKey("f", 1.5f);
        MEngineHelper.setStringForKey("s", "one");
        main.SetStringForKey("s2", "two");

        assertTrue(MEngineHelper.getBoolForKey("b", false));
        assertEquals(42, MEngineHelper.getIntegerForKey("i", 0));
        assertEquals(1.5f, MEngineHelper.getFloatForKey("f", 0f), 0f);
        assertEquals("two", MEngineHelper.getStringForKey("s2", ""));
        assertEquals("none", MEngineHelper.getStringForKey("missing", "none"));
        assertEquals("one", app().getSharedPreferences("MEnginePreferences", Context.MODE_PRIVATE).getString("s", null));
    }

    @Test
    public void networkStateAndReachabilityOfTheSetAddress() throws Exception {
        launch();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network capabilities set, both checks are false.
        assertFalse(MEngineHelper.IsInternet() || MEngineHelper.IsWifiEnabled());
        for (int transport : new int[]{NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR}) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addTransportType(transport);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            assertTrue(MEngineHelper.IsInternet());
            // Any transport with the INTERNET capability counts as online, but only a Wi-Fi
            // transport counts as Wi-Fi.
            assertEquals(transport == NetworkCapabilities.TRANSPORT_WIFI, MEngineHelper.IsWifiEnabled());
        }

        List<Boolean> results = new ArrayList<>();
        MEngineHelper.SetHelperInternetListener(results::add);
        // Port 0 picks a free port. The kernel accepts the connection into the backlog before
        // accept() runs, so the check can succeed first.
        try (ServerSocket listening = new ServerSocket(0)) {
            System.setProperty("internet_check_address", "127.0.0.1:" + listening.getLocalPort());
            MEngineHelper.CheckActiveInternetConnection();
            await(() -> results.size() == 1);
            try (Socket dialled = listening.accept()) {
                dialled.setSoTimeout(10000);
                // Reading -1 means the check opened the connection and closed it without sending
                // anything.
                assertEquals(-1, dialled.getInputStream().read());
            }
        }
        // The socket is closed by now, so this second check fails and the listener gets false,
        // after the earlier true.
        MEngineHelper.CheckActiveInternetConnection();
        await(() -> results.size() == 2);
        assertEquals(Arrays.asList(true, false), results);
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        MainActivity main = launch();
        ShadowActivity activity = shadowOf(main);
        activity.clearNextStartedActivities();
        // checkUrl only turns true once some activity handles VIEW for the https scheme.
        assertFalse(MEngineHelper.checkUrl("https://example.com/page"));
        viewable("https");
        assertTrue(MEngineHelper.checkUrl("https://example.com/page"));

        MEngineHelper.OpenUrl("https://example.com/page");
        // OpenUrl posts its start to the main thread, so the looper must run before the started
        // intent is visible.
        idle();
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page")).toUri(0),
                activity.getNextStartedActivity().toUri(0));
        main.openSettings();
        Intent settings = activity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        MEngineHelper.SendEmail("a@example.com", "subject", "body");
        idle();
        ShadowActivity.IntentForResult mail = activity.getNextStartedActivityForResult();
        // The mail intent is started for a result with this request code, wrapping an ACTION_SEND
        // whose fields are checked below.
        assertEquals(4291, mail.requestCode);
        Intent send = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[]{"a@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.clearNextStartedActivities();
        shadowOf(app()).checkActivities(true);
        viewable("http");
        for (String store : new String[]{"http://play.google.com/store/apps/details", "market://details"}) {
            main.LoginToGoogle();
            idle();
            assertEquals(store + "?id=" + main.getPackageName(), activity.getNextStartedActivity().getDataString());
            viewable("market");
        }
    }

    @Test
    public void messageButtonsKeepTheirOrderAndClicksReachTheEngine() throws Exception {
        MainActivity main = launch();
        // Buttons fill positive, neutral and negative in that order; slots beyond the given labels
        // must not be shown.
        int[] kinds = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        for (String[] buttons : new String[][]{{"OK"}, {"Yes", "Later"}, {"Yes", "Later", "No"}}) {
            MEngineHelper.DisplayMessage("Title", "Body", buttons);
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Title", shadowOf(dialog).getTitle().toString());
            assertEquals("Body", shadowOf(dialog).getMessage().toString());
            for (int k = 0; k < 3; k++) {
                Button button = dialog.getButton(kinds[k]);
                assertEquals(k < buttons.length ? buttons[k] : "", button.isShown() ? button.getText().toString() : "");
            }
            // Clicking the last button passes its index to the engine. For {"Yes", "Later"}, Later
            // sits on NEUTRAL and the log reads nativeDisplayMsgCallback(1).
            int last = buttons.length - 1;
            EngineLog.clear();
            dialog.getButton(kinds[last]).performClick();
            idle();
            // The callback reaches the engine on the GL thread, so that thread is flushed before
            // the log is read.
            glFlush(main);
            assertEquals("mengine: nativeDisplayMsgCallback(" + last + ")\n", EngineLog.lines());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void clipboard() throws Exception {
        MainActivity main = launch();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        MEngineHelper.copyToClipboard("copied");
        idle();
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // getClipboardText returns a stored value: a change made elsewhere only shows up after
        // getClipboardTextMain refreshes it on the main thread.
        assertEquals("copied", MEngineHelper.getClipboardText());
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "from elsewhere"));
        MEngineHelper.getClipboardTextMain();
        idle();
        assertEquals("from elsewhere", MEngineHelper.getClipboardText());
    }

    @Test
    public void vibrationPatterns() throws Exception {
        MainActivity main = launch();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(main.isVibrationSupported());
        // Types 0 to 3 map to these one-shot patterns, with repeat -1 meaning play once.
        long[][] patterns = {{0, 400}, {0, 10}, {0, 20}, {0, 20, 20, 20, 20, 20}};
        for (int type = 0; type < patterns.length; type++) {
            main.vibrate(type);
            assertArrayEquals(patterns[type], shadowOf(vibrator).getPattern());
            assertEquals(-1, shadowOf(vibrator).getRepeat());
        }
        vibrator.cancel();
        // Type 4 is outside the table and starts no vibration.
        main.vibrate(4);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void shareSendsTheLocalFileAndTheChosenAppReachesTheEngine() throws Exception {
        MainActivity main = launch();
        File shot = new File(main.getFilesDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3, 4, 5});
        ShadowActivity.IntentForResult chooser = share(main, "", shot.getPath());
        assertEquals("Share with", chooser.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(FileProvider.getUriForFile(main, main.getPackageName() + ".fileprovider", shared(main)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(shared(main).toPath()));

        ComponentName chosen = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentSender callback = chooser.intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // The chooser's callback sender delivers the picked component first; the activity result
        // that follows passes its flattened name to the engine.
        callback.sendIntent(main, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen), null, null);
        idle();
        EngineLog.clear();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        glFlush(main);
        assertEquals("mengine: nativeShareExtensionCallback(\"" + chosen.flattenToString() + "\")\n", EngineLog.lines());

        chooser = share(main, "", shot.getPath());
        EngineLog.clear();
        // A cancelled chooser reports an empty string.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        glFlush(main);
        assertEquals("mengine: nativeShareExtensionCallback(\"\")\n", EngineLog.lines());
    }

    @Test
    public void shareDownloadsTheImageElseSendsTextOnly() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = {9, 8, 7};
            boolean found = exchange.getRequestURI().getPath().equals("/img.png");
            // Only /img.png returns the three bytes; any other path gets a 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(found ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        try {
            MainActivity main = launch();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Intent send = share(main, base + "/img.png", "").intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", send.getType());
            assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(shared(main).toPath()));
            // A 404 link, or a path that does not exist even when the link is good, falls back to
            // a text/plain share with no stream. A non-empty path is therefore used instead of the
            // link, not as a fallback to it.
            for (String[] unreadable : new String[][]{{base + "/gone.png", ""}, {base + "/img.png", main.getFilesDir() + "/none.png"}}) {
                send = share(main, unreadable[0], unreadable[1]).intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("text/plain", send.getType());
                assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void inputSleepPointerThreadsAndTermination() throws Exception {
        MainActivity main = launch();
        main.setInputType(InputType.TYPE_CLASS_TEXT);
        main.setAutocapitalizationType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        main.setAutocapitalizationType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        idle();
        // Autocapitalisation flags are ORed onto the current type, while setInputType replaces the
        // whole value, as the next check shows.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                main.editText.getInputType());
        main.setInputType(InputType.TYPE_CLASS_NUMBER);
        idle();
        assertEquals(InputType.TYPE_CLASS_NUMBER, main.editText.getInputType());
        for (boolean sleep : new boolean[]{false, true}) {
            main.SetDeviceSleepMode(sleep);
            idle();
            assertEquals(sleep, main.GetDeviceSleepMode());
            // Sleep mode and keep-screen-on on the GL view are always opposite.
            assertEquals(!sleep, main.mGLView.getKeepScreenOn());
        }
        PointerIcon hand = PointerIcon.getSystemIcon(main, PointerIcon.TYPE_HAND);
        main.setPointerIcon(hand);
        assertSame(hand, main.mGLView.getPointerIcon());

        Thread[] ran = new Thread[2];
        MEngineHelper.runOnMainThread(() -> ran[0] = Thread.currentThread());
        MEngineHelper.runOnGLThread(() -> ran[1] = Thread.currentThread());
        idle();
        glFlush(main);
        assertSame(Looper.getMainLooper().getThread(), ran[0]);
        // The GL thread is identified by the "GLThread" prefix of its name.
        assertTrue(ran[1].getName().startsWith("GLThread"));

        EngineLog.clear();
        MEngineHelper.terminateProcess();
        idle();
        // terminateProcess finishes the activity and tells the engine through
        // nativeMEngineActivityKill.
        assertTrue(main.isFinishing());
        assertEquals("mengine: nativeMEngineActivityKill()\n", EngineLog.lines());
    }

    @Test
    public void stringsByName() throws Exception {
        MainActivity main = launch();
        assertEquals("Game", main.getStringResourceByName("app_name"));
        // GetBundleString reads string resources by name, and the shipped default check address is
        // this value; unknown names give "" instead of throwing.
        assertEquals("8.8.8.8:53", MEngineHelper.GetBundleString("internet_check_address"));
        assertEquals("", main.getStringResourceByName("no_such_string"));
        assertEquals("", MEngineHelper.GetBundleString("no_such_string"));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static MainActivity launch() throws InterruptedException {
        return GameHost.launch(new Intent());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void glFlush(MainActivity main) throws InterruptedException {
        // Runnables on the GL thread run in queue order, so once this latch opens, everything
        // queued earlier has run; the wait is capped at 10 s.
        CountDownLatch done = new CountDownLatch(1);
        main.runOnGLThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean met;
        // Polls every 20 ms for up to 10 s, running the main looper between polls so that posted
        // work and results from other threads can land; the condition is read once more by the
        // assert.
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(met);
    }

    private static void viewable(String scheme) {
        ComponentName viewer = new ComponentName("com.example." + scheme, "com.example.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed for implicit startActivity and queries to match the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static File shared(MainActivity main) {
        return new File(main.getFilesDir(), "images/downloaded_image.png");
    }

    /** The engine's ShareExtension("Share with", "Look", link, path); returns the chooser it starts. */
    private static ShadowActivity.IntentForResult share(MainActivity main, String link, String path) throws Exception {
        // ShareExtension is looked up on MEngineActivity and made accessible through reflection.
        Method share = MEngineActivity.class.getDeclaredMethod("ShareExtension", String.class, String.class, String.class, String.class);
        share.setAccessible(true);
        share.invoke(main, "Share with", "Look", link, path);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The share may finish on another thread, so this waits for a started-for-result entry
        // with the share request code, 8347; entries with other codes are dropped while waiting.
        await(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null && started[0].requestCode == 8347);
        return started[0];
    }
}

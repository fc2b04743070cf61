/*
 * Robolectric tests that drive MBillingManager against TestStore, a local purchase server on the
 * port from purchase_server_url, and EngineLog, whose lines record engine calls. Each test
 * launches a fresh MainActivity, then polls the log while idling the main looper, which is where
 * server answers arrive. Receipts are read straight from the "mbilling_receipts" preferences file.
 */
package com.selmelia.royaljourney2.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.github.anrwatchdog.ANRWatchDog;
import com.selmelia.mengine.lib.billing.MBillingManager;
import com.selmelia.mengine.lib.billing.MLocalCache;
import com.selmelia.mpromo.lib.MPromo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import mengine.EngineLog;
import purchaseserver.PurchaseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String GEMS = "gems_100", VIP = "vip_month";
    /**
     * This is the expected details JSON: the price of 1990000 micros becomes 1.99, and priceLocale
     * is the formatted price string.
     */
    private static final String GEMS_JSON = "{\"title\":\"Gems\",\"id\":\"gems_100\",\"price\":1.99,\"priceLocale\":\"$1.99\",\"description\":\"100 gems\",\"currencyCode\":\"USD\"}";
    private static final String VIP_JSON = "{\"title\":\"VIP\",\"id\":\"vip_month\",\"price\":4.99,\"priceLocale\":\"\u20ac4.99\",\"description\":\"VIP month\",\"currencyCode\":\"EUR\"}";
    private final PurchaseServer server = new PurchaseServer();
    private HttpServer refuser;
    private MainActivity main;
    private MBillingManager billing;

    @Before
    public void setUp() throws Exception {
        // Store state is static, so it is reset to drop owned purchases left by earlier tests.
        TestStore.reset();
        TestStore.addProduct(BillingClient.SkuType.INAPP, GEMS, 1990000L, "USD", "Gems", "100 gems");
        TestStore.addProduct(BillingClient.SkuType.SUBS, VIP, 4990000L, "EUR", "VIP", "VIP month");
        server.start(port());
        EngineLog.clear();
        main = GameHost.launch(new Intent());
        main.initializeSDK();
        // The manager is a private field of MainActivity, so it is read by reflection.
        billing = ReflectionHelpers.getField(main, "mBillingManager");
    }

    @After
    public void tearDown() {
        server.stop();
        if (refuser != null) refuser.stop(0);
        // Watchdog threads started by the app would otherwise keep running after the test;
        // interrupting them ends them.
        Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ANRWatchDog).forEach(Thread::interrupt);
    }

    @Test
    public void productDetailsReachTheEngine() throws Exception {
        // "unknown" has no product in TestStore, so exactly two details calls are expected, and
        // the engine must be initialized only once.
        billing.querySkuDetails(Arrays.asList(GEMS, VIP, "unknown"));
        awaitEngine("nativeSetProductDetailsData(\"" + VIP_JSON + "\")");
        assertTrue(EngineLog.lines().contains("nativeSetProductDetailsData(\"" + GEMS_JSON + "\")"));
        assertEquals(2, count("nativeSetProductDetailsData"));
        assertEquals(1, count("nativeMBillingManagerInitialize(com.selmelia.mengine.lib.billing.MBillingManager)"));
    }

    @Test
    public void productCostUSDIsKeptOnTheMainThread() {
        MPromo.getInstance().setProductCostUSD(GEMS, 0.99);
        Map<String, Double> usd = ReflectionHelpers.getField(ReflectionHelpers.getField(MPromo.getInstance(), "purchaseHelper"), "productCostUSD");
        // setProductCostUSD posts its work to the main looper, so the map stays unchanged until
        // the looper is idled.
        assertFalse(usd.containsKey(GEMS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.99, usd.get(GEMS), 0);
    }

    @Test
    public void approvedPurchaseIsVerifiedGrantedAndLoggedToAppsFlyer() throws Exception {
        ShadowLog.clear();
        buy(GEMS, "success");
        // values().toString() of the receipts file, so "[PAID]" means exactly one receipt, with
        // status PAID.
        assertEquals("[PAID]", receipts());
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.equals("validateAndLogInAppPurchase: 1.99 USD")));
    }

    @Test
    public void cancelledFlowTellsTheEngineUserCanceled() throws Exception {
        // No approval is queued in the store, so the flow ends as a cancel and no receipt is
        // written.
        loadDetails();
        billing.initiatePurchaseFlow(GEMS);
        awaitEngine(purchaseResult("user_canceled", GEMS));
        assertEquals("[]", receipts());
    }

    @Test
    public void refusedPurchaseFailsAndIsVerifiedAgainOnResume() throws Exception {
        // On the same port, the real server is replaced by one whose /verify always answers
        // {"status":1}, which means refused.
        server.stop();
        refuser = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        refuser.createContext("/verify", x -> {
            // 12 is the byte length of {"status":1}.
            x.sendResponseHeaders(200, 12);
            x.getResponseBody().write("{\"status\":1}".getBytes());
            x.close();
        });
        refuser.start();
        buy(GEMS, "failed");
        assertEquals("[]", receipts());
        refuser.stop(0);
        server.start(port());
        resume();
        awaitEngine(purchaseResult("success", GEMS));
        assertEquals("[PAID]", receipts());
    }

    @Test
    public void ownedPurchaseFailsAgainAndConsumedOrDeliveredIsNeverGrantedTwice() throws Exception {
        buy(GEMS, "success");
        resume();
        // The first purchase is still owned and not yet consumed, so buying the same sku again is
        // expected to fail.
        buy(GEMS, "failed");
        billing.consumePurchase(GEMS);
        await(() -> receipts().equals("[CONSUMED]"));
        Purchase undelivered = TestStore.addOwnedPurchase(main.getPackageName(), GEMS);
        // Marks the second order as delivered, so the next resume should only consume it and never
        // report success for it.
        new MLocalCache(main).updatePurchaseStatus(undelivered.getOrderId(), MLocalCache.PurchaseStatus.DELIVERED);
        resume();
        await(() -> receipts().equals("[CONSUMED, CONSUMED]"));
        awaitServerAndEngine();
        assertEquals(1, count(purchaseResult("success", GEMS)));
    }

    @Test
    public void subscriptionIsPostedAndListed() throws Exception {
        // Only the prefix of the list is matched, because the purchase token comes from TestStore.
        String list = "nativeSubscriptionRequestSuccess(\"[{\"packageName\":\"" + main.getPackageName() + "\",\"sku\":\"vip_month\",\"purchaseToken\":";
        server.stop();
        billing.getSubscriptions();
        awaitEngine("nativeSubscriptionRequestFailed()");
        // The VIP purchase fails while the server is down; the resume after the restart verifies
        // it.
        buy(VIP, "failed");
        server.start(port());
        resume();
        awaitEngine(purchaseResult("success", VIP));
        await(() -> EngineLog.lines().contains(list));
        EngineLog.clear();
        billing.getSubscriptions();
        await(() -> EngineLog.lines().contains(list));
    }

    @Test
    public void purchaseNeedsLoadedDetailsAndEachSkuIsVerifiedOnceAtATime() throws Exception {
        // Details are not loaded yet, so the purchase fails even though the store approves it.
        TestStore.approveNextPurchase(GEMS);
        billing.initiatePurchaseFlow(GEMS);
        awaitEngine(purchaseResult("failed", GEMS));
        TestStore.addOwnedPurchase(main.getPackageName(), GEMS);
        resume();
        // Both resumes find the same owned purchase, yet only one success may reach the engine.
        resume();
        awaitEngine(purchaseResult("success", GEMS));
        awaitServerAndEngine();
        assertEquals(1, count(purchaseResult("success", GEMS)));
    }

    private static int port() {
        // The test server listens on the port the app is configured to call, so no URL has to be
        // overridden.
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.purchase_server_url)).getPort();
    }

    private void loadDetails() throws InterruptedException {
        billing.querySkuDetails(Arrays.asList(GEMS, VIP));
        awaitEngine("nativeSetProductDetailsData(\"" + VIP_JSON + "\")");
    }

    private void buy(String sku, String result) throws InterruptedException {
        if (count("nativeSetProductDetailsData") == 0) loadDetails();
        TestStore.approveNextPurchase(sku);
        billing.initiatePurchaseFlow(sku);
        awaitEngine(purchaseResult(result, sku));
    }

    private void resume() {
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
    }

    // Server answers and engine calls come in order, so the answer of a later request follows any earlier one.
    private void awaitServerAndEngine() throws InterruptedException {
        billing.getSubscriptions();
        // Because requests and engine calls run in order, seeing this answer means every earlier
        // request has finished.
        awaitEngine("nativeSubscriptionRequestSuccess(\"[]\")");
    }

    private String receipts() {
        return main.getSharedPreferences("mbilling_receipts", 0).getAll().values().toString();
    }

    private static String purchaseResult(String result, String sku) {
        return "nativeSetRequestPurchaseData(\"" + result + "\", \"" + sku + "\")";
    }

    private static int count(String call) {
        // Splitting with limit -1 keeps trailing empty pieces, so the count is pieces minus one,
        // e.g. "xAyA" split on "A" gives 3 pieces and 2 matches.
        return EngineLog.lines().split(Pattern.quote(call), -1).length - 1;
    }

    private static void awaitEngine(String call) throws InterruptedException {
        // Requiring the "mengine: " prefix and the trailing "\n" stops a call from matching as
        // part of a longer one.
        await(() -> EngineLog.lines().contains("mengine: " + call + "\n"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            // The test fails after 10 seconds and shows the whole engine log as the message.
            assertTrue(EngineLog.lines(), System.currentTimeMillis() < end);
            // Each poll runs the queued main-thread work, which is where server answers are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

// Stand-in for the Play Store behind Play Billing: the products it holds, the purchases it made and
// the purchases the user is going to approve. Its public methods are for tests only; the app never
// calls them, so nothing is for sale and nothing is paid until a test makes it so.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TestStore
{
    private static final class OwnedPurchase
    {
        final String type;
        final Purchase purchase;
        boolean consumed;

        OwnedPurchase(String type, Purchase purchase)
        {
            this.type = type;
            this.purchase = purchase;
        }
    }

    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final List<String> sApprovals = new ArrayList<>();
    private static final List<OwnedPurchase> sPurchases = new ArrayList<>();
    private static final SecureRandom sRandom = new SecureRandom();

    private TestStore()
    {
    }

    /** The store holds this product (type BillingClient.SkuType.INAPP or SUBS) from now on. */
    public static synchronized void addProduct(String type, String sku, long priceMicros, String currencyCode, String title, String description)
    {
        sProducts.put(sku, new SkuDetails(sku, type, priceMicros, currencyCode, title, description));
    }

    /** The user approves the next purchase flow for this product (once per call). */
    public static synchronized void approveNextPurchase(String sku)
    {
        sApprovals.add(sku);
    }

    /**
     * The user bought this held product outside the app's purchase flow (for example while the app
     * was in the background): the store owns the purchase and answers it to queryPurchases.
     */
    public static synchronized Purchase addOwnedPurchase(String packageName, String sku)
    {
        SkuDetails details = sProducts.get(sku);
        if (details == null)
        {
            throw new IllegalArgumentException("the store holds no product " + sku);
        }
        return makePurchase(details.getType(), sku, packageName);
    }

    /** Forgets every product, purchase and approval. */
    public static synchronized void reset()
    {
        sProducts.clear();
        sApprovals.clear();
        sPurchases.clear();
    }

    static synchronized List<SkuDetails> findProducts(String type, List<String> skus)
    {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus)
        {
            SkuDetails details = sProducts.get(sku);
            if (details != null && details.getType().equals(type) && !found.contains(details))
            {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized boolean holds(SkuDetails details)
    {
        if (details == null)
        {
            return false;
        }
        SkuDetails held = sProducts.get(details.getSku());
        return held != null && held.getType().equals(details.getType());
    }

    /** True when an earlier purchase of the sku is still owned (a subscription, or unconsumed). */
    static synchronized boolean isOwned(String sku)
    {
        // A subscription is never consumed, so it stays owned until reset, whereas a Play
        // subscription would lapse or renew over time.
        for (OwnedPurchase owned : sPurchases)
        {
            if (!owned.consumed && owned.purchase.getSku().equals(sku))
            {
                return true;
            }
        }
        return false;
    }

    /** Uses up one approval for the sku; false when the user did not approve it. */
    static synchronized boolean takeApproval(String sku)
    {
        return sApprovals.remove(sku);
    }

    static synchronized Purchase makePurchase(String type, String sku, String packageName)
    {
        String orderId = String.format("GPA.%04d-%04d-%04d-%05d", sRandom.nextInt(10000), sRandom.nextInt(10000), sRandom.nextInt(10000), sRandom.nextInt(100000));
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        String json;
        try
        {
            JSONObject data = new JSONObject();
            data.put("orderId", orderId);
            data.put("packageName", packageName);
            data.put("productId", sku);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("purchaseToken", token);
            data.put("acknowledged", false);
            json = data.toString();
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        // The signature is a random UUID, not the RSA signature of the JSON that Google Play
        // gives, so it never verifies against the app's public key.
        Purchase purchase = new Purchase(sku, orderId, token, json, UUID.randomUUID().toString());
        sPurchases.add(new OwnedPurchase(type, purchase));
        return purchase;
    }

    static synchronized List<Purchase> ownedPurchases(String type)
    {
        List<Purchase> list = new ArrayList<>();
        for (OwnedPurchase owned : sPurchases)
        {
            if (!owned.consumed && owned.type.equals(type))
            {
                list.add(owned.purchase);
            }
        }
        return list;
    }

    /** Consumes the owned, unconsumed in-app purchase with this token; false when there is none. */
    static synchronized boolean consume(String purchaseToken)
    {
        for (OwnedPurchase owned : sPurchases)
        {
            if (!owned.consumed && BillingClient.SkuType.INAPP.equals(owned.type) && owned.purchase.getPurchaseToken().equals(purchaseToken))
            {
                owned.consumed = true;
                return true;
            }
        }
        return false;
    }
}

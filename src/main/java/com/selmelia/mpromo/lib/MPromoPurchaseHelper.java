/*
 * Keeps per-product price details and forwards purchases to AppsFlyer's
 * validateAndLogInAppPurchase with that price and currency. MPromo creates it in initialize with
 * the Application as context, fills it through setProductDetails and setProductCostUSD, then calls
 * logPurchase; a purchase for a product with no registered details is dropped without any call or
 * log.
 */
package com.selmelia.mpromo.lib;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MPromoPurchaseHelper {

    private MPromoConfig mpromoConfig;
    private Context context;
    private Map<String, ProductDetails> productDetailsMap;
    private Map<String, Double> productCostUSD;

    MPromoPurchaseHelper(MPromoConfig mpromoConfig, Context context) {
        this.productDetailsMap = new HashMap<>();
        this.productCostUSD = new HashMap<>();
        this.mpromoConfig = mpromoConfig;
        this.context = context;
    }

    public void setProductDetails(String productId, ProductDetails productDetails) {
        this.productDetailsMap.put(productId, productDetails);
    }

    public void setProductCostUSD(String productId, double costUSD) {
        // Converting through BigDecimal and back gives the same double, so the stored value equals
        // costUSD; a repeat id overwrites the earlier cost.
        this.productCostUSD.put(productId, new BigDecimal(costUSD).doubleValue());
    }

    public void logPurchase(String productId, String jsonData, String signature, String base64PublicKey) {

        if (this.productDetailsMap.containsKey(productId)) {
            ProductDetails productDetails = this.productDetailsMap.get(productId);
            try {
                // fails with JSONException if the purchase data is not valid JSON
                JSONObject jso=new JSONObject(jsonData);

                // The price is sent as Double.toString of the cost, so 4.99 gives "4.99" and 5
                // gives "5.0"; the validation call is reached only when the JSON parse above
                // succeeds.
                String packagePrice= Double.toString(this.productDetailsMap.get(productId).cost);
                String packageCurrency= productDetailsMap.get(productId).currencyCode;

                AppsFlyerLib.getInstance().validateAndLogInAppPurchase(this.context, base64PublicKey, signature, jsonData, packagePrice, packageCurrency,null);

            } catch (JSONException e) {
                MPromo.DEBUG_LOG("logPurchase error: "+e.getLocalizedMessage());
            }
        }

    }
}

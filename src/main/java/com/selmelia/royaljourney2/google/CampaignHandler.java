/*
 * A referrer passes sendReferrer's empty check, is URL-decoded as a whole, split into query pairs,
 * and filtered to the five UTM keys. The result is written as one JSON object that replaces any
 * earlier value. The singleton has no mutable fields, so all state lives in the preferences file.
 */
package com.selmelia.royaljourney2.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eagerly created singleton. It stores UTM values from an install referrer in MEnginePreferences
 * under "gpc_referrer".
 */
public class CampaignHandler {
    private static final String TAG = "CampaignHandler";
    private static final String SHARED_PREFS = "MEnginePreferences";
    /**
     * It is created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final CampaignHandler ourInstance = new CampaignHandler();

    private CampaignHandler() {
    }

    public static CampaignHandler getInstance() {
        return ourInstance;
    }


    private static final String UTM_CAMPAIGN = "utm_campaign";
    private static final String UTM_SOURCE = "utm_source";
    private static final String UTM_MEDIUM = "utm_medium";
    private static final String UTM_TERM = "utm_term";
    private static final String UTM_CONTENT = "utm_content";

    /**
     * Only these five keys are copied into the saved JSON; other query parameters are dropped.
     */
    private final String[] sources = new String[]{UTM_CAMPAIGN, UTM_SOURCE, UTM_MEDIUM, UTM_TERM, UTM_CONTENT};

    public void sendReferrer(String referrer, Context context) {
        // Null or empty referrers never touch preferences.
        if (referrer == null || referrer.length() == 0) {
            return;
        }
        saveReferrer(referrer, context);
    }

    private void saveReferrer(String referrer, Context context) {
        Log.d(TAG, "Referrer is: " + referrer);
        // The value stays "" if decoding throws, e.g. on a malformed "%zz" escape; the map is then
        // empty and nothing is saved.
        String decodedReferrer = "";
        if (referrer != null && !referrer.isEmpty()) {
            try {
                // The whole referrer is decoded here, then each key and value again in
                // getHashMapFromQuery. E.g. "utm_source%3Dads" becomes "utm_source=ads" before
                // splitting.
                decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "afterDecode == " + decodedReferrer);
        try {
            // Example: "utm_source%3Dads%26utm_medium%3Dcpc" becomes
            // "utm_source=ads&utm_medium=cpc", which splits into {utm_source=ads, utm_medium=cpc}.
            Map<String, String> referrersMap = getHashMapFromQuery(decodedReferrer);
            SharedPreferences.Editor preferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
            JSONObject referrerData = new JSONObject();
            for (String item : sources) {
                // Keys must match exactly, so "UTM_SOURCE" is not copied.
                String value = referrersMap.get(item);
                if (value != null) {
                    referrerData.put(item, value);
                }
            }
            // Saves whenever the query had any pair, even with no UTM key among them, so a stored
            // value can be replaced by "{}".
            if (referrersMap != null && !referrersMap.isEmpty()) {
                preferences.putString("gpc_referrer", referrerData.toString());
                preferences.apply();
                Log.d(TAG, "save to shared preference");
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // The second decode can throw on an escape that appears only after the first pass,
            // e.g. "a=%25zz" becomes "a=%zz"; nothing is saved then.
            Log.e("Referrer Error", e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on '&' and then on the first '='. Pairs without '=' are skipped. A repeated key keeps
     * its last value, e.g. "a=1&b&a=2" gives {a=2}.
     */
    private static Map<String, String> getHashMapFromQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            // split drops trailing empty pieces, so "a=1&&" yields only "a=1"; an empty piece in
            // the middle has no '=' and is skipped.
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                Log.d(TAG, pair);
                // Splitting at the first '=' keeps any later ones in the value, e.g.
                // "utm_term=a=b" stores "a=b".
                int idx = pair.indexOf("=");
                if (idx != -1) {
                    query_pairs.put(
                            URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                            URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
            }
        }
        return query_pairs;
    }
}

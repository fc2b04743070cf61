/*
 * Both requests go through MServerRequest, so they queue behind any other purchase-server call.
 * They share one parser that turns the raw reply into the callback's pair.
 */
package com.selmelia.mengine.lib.billing.network;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.selmelia.mengine.lib.MEngineHelper;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The player's subscriptions on the purchase server: POST {base}/subscriptions posts one (the
 * MSubscriptionBody as JSON), GET {base}/subscriptions?packageName=... lists them; both answer the
 * package's list as a JSON array. The callback gets (true, list) or (false, null), on the main
 * thread.
 */
public class MSubscriptionHelper
{
    public interface SubscriptionCallback
    {
        void onResult(boolean success, List<MSubscriptionData> subscriptions);
    }

    /**
     * The TypeToken keeps the generic element type, which Gson needs in order to build
     * MSubscriptionData objects rather than maps.
     */
    private static final Type LIST_TYPE = new TypeToken<List<MSubscriptionData>>() {}.getType();

    public static void postSubscription(MSubscriptionBody body, final SubscriptionCallback callback)
    {
        MServerRequest.send("POST", "/subscriptions", MServerRequest.GSON.toJson(body), (code, text) -> answer(code, text, callback));
    }

    /** Lists the subscriptions of this app's package. */
    public static void getSubscription(final SubscriptionCallback callback)
    {
        // Uri.encode escapes the package name for the query string; letters, digits, dots and
        // underscores pass through unchanged.
        String path = "/subscriptions?packageName=" + Uri.encode(MEngineHelper.getContext().getPackageName());
        MServerRequest.send("GET", path, null, (code, text) -> answer(code, text, callback));
    }

    private static void answer(int code, String text, SubscriptionCallback callback)
    {
        List<MSubscriptionData> list = null;
        // Only status 200 with a body counts; 201, any other code and -1 all report failure.
        if (code == 200 && text != null)
        {
            try
            {
                list = MServerRequest.GSON.fromJson(text, LIST_TYPE);
            }
            catch (RuntimeException e)
            {
                list = null;
            }
        }
        // Success follows from the list itself: a body of "null" parses to null and reports
        // failure, while "[]" succeeds with an empty list.
        callback.onResult(list != null, list);
    }
}

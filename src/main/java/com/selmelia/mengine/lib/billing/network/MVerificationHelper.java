/*
 * Both calls share one POST path, and statusOf reduces the raw reply to a single int, so callers
 * never handle HTTP codes or JSON.
 */
package com.selmelia.mengine.lib.billing.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Asks the purchase server to verify or to consume a receipt: POST {base}/verify and
 * POST {base}/consume with the MVerifyBody as JSON; the server answers {"status": 0 or 1}.
 * The callback gets 0 (accepted), 1 (refused) or 2 (error: no answer or a bad one), on the main
 * thread.
 */
public class MVerificationHelper
{
    private static final int STATUS_ACCEPTED = 0;
    private static final int STATUS_REFUSED = 1;
    private static final int STATUS_ERROR = 2;

    public interface StatusCallback
    {
        void onStatus(int status);
    }

    public static void verify(MVerifyBody body, StatusCallback callback)
    {
        post("/verify", body, callback);
    }

    public static void consume(MVerifyBody body, StatusCallback callback)
    {
        post("/consume", body, callback);
    }

    private static void post(String path, MVerifyBody body, final StatusCallback callback)
    {
        MServerRequest.send("POST", path, MServerRequest.GSON.toJson(body), (code, text) -> callback.onStatus(statusOf(code, text)));
    }

    private static int statusOf(int code, String text)
    {
        if (code != 200 || text == null)
        {
            return STATUS_ERROR;
        }
        try
        {
            JsonElement status = JsonParser.parseString(text).getAsJsonObject().get("status");
            int value = status == null ? STATUS_ERROR : status.getAsInt();
            // Only 0 and 1 pass through: {"status":3} or a missing member gives 2, while
            // {"status":"1"} gives 1 because getAsInt parses a numeric string.
            return (value == STATUS_ACCEPTED || value == STATUS_REFUSED) ? value : STATUS_ERROR;
        }
        catch (RuntimeException e)
        {
            // Non-JSON text, a body that is not an object, or a non-numeric status all throw here
            // and count as an error.
            return STATUS_ERROR;
        }
    }
}

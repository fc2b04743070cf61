/*
 * Every request goes through send, which resolves the base URL on the caller's thread and queues
 * the work on one daemon thread. Requests therefore run strictly in submission order, and their
 * answers are posted to the main looper in that same order. A missing URL or an exception becomes
 * code -1 with a null body, while HTTP error statuses keep their code and the error body. GSON is
 * shared by the helpers in this package.
 */
package com.selmelia.mengine.lib.billing.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.selmelia.mengine.lib.MEngineHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP with JSON to the game's purchase server, one request at a time on a worker thread. The base
 * URL is the string resource "purchase_server_url". Answers come back on the main thread.
 */
final class MServerRequest
{
    private static final String TAG = "MServerRequest";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * These timeouts bound how long one request can hold the single worker, since every later
     * request waits behind it.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    static final Gson GSON = new Gson();

    /**
     * A single thread gives first-in, first-out order; making it a daemon means an idle worker
     * never keeps the JVM from exiting.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "purchase-server");
        thread.setDaemon(true);
        return thread;
    });

    interface Answer
    {
        /** httpCode is -1 and body null when there was no answer (no setting, network error). */
        void onAnswer(int httpCode, String body);
    }

    private MServerRequest()
    {
    }

    /** Sends method {base}{path} with jsonBody (null: no body) and posts the answer to the main thread. */
    static void send(final String method, final String path, final String jsonBody, final Answer answer)
    {
        // The URL is resolved when send is called, not when the queued work runs.
        final String base = baseUrl(MEngineHelper.getContext());
        sExecutor.execute(() -> {
            int code = -1;
            String text = null;
            if (base == null)
            {
                Log.d(TAG, "purchase_server_url is not set");
            }
            else
            {
                HttpURLConnection connection = null;
                try
                {
                    connection = (HttpURLConnection) new URL(base + path).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    connection.setReadTimeout(READ_TIMEOUT_MS);
                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Accept", "application/json");
                    if (jsonBody != null)
                    {
                        byte[] bytes = jsonBody.getBytes(UTF_8);
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        // Fixed-length mode sends Content-Length for exactly these bytes and
                        // streams the body without buffering it.
                        connection.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = connection.getOutputStream();
                        try
                        {
                            out.write(bytes);
                        }
                        finally
                        {
                            out.close();
                        }
                    }
                    int responseCode = connection.getResponseCode();
                    // getInputStream throws for status 400 and above, so error answers are read
                    // from getErrorStream, which can be null when there is no body; null becomes
                    // "".
                    InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    text = in == null ? "" : read(in);
                    // The code is assigned only after the body has been read, so a failed read
                    // leaves it at -1 instead of pairing a real status with a null body.
                    code = responseCode;
                }
                catch (IOException | RuntimeException e)
                {
                    Log.d(TAG, method + " " + path + " failed: " + e);
                    text = null;
                }
                finally
                {
                    if (connection != null)
                    {
                        connection.disconnect();
                    }
                }
            }
            final int finalCode = code;
            final String finalText = text;
            // Posts from one thread to the main looper run in order, so callers receive answers in
            // request order.
            new Handler(Looper.getMainLooper()).post(() -> answer.onAnswer(finalCode, finalText));
        });
    }

    private static String baseUrl(Context context)
    {
        if (context == null)
        {
            return null;
        }
        int id = context.getResources().getIdentifier("purchase_server_url", "string", context.getPackageName());
        // getIdentifier returns 0 when no such string resource exists, and send then answers -1
        // without opening a connection.
        return id == 0 ? null : context.getString(id);
    }

    private static String read(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = in.read(chunk)) != -1)
            {
                buffer.write(chunk, 0, count);
            }
            // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte chunks still decodes correctly.
            return new String(buffer.toByteArray(), UTF_8);
        }
        finally
        {
            in.close();
        }
    }
}

// Stand-in for the game's purchase server: a small loopback HTTP server (JSON) that verifies and
// consumes purchase receipts and keeps the subscriptions posted to it, by package. Endpoints:
//   POST /verify         {orderId, purchaseData, signature, localPrice?} -> {"status":0|1}
//   POST /consume        same body                                        -> {"status":0|1}
//   POST /subscriptions  {packageName, sku, purchaseToken}               -> [the package's list]
//   GET  /subscriptions?packageName=...                                   -> [the package's list]
// A receipt is accepted when its purchase data is JSON naming the body's order id.
package purchaseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PurchaseServer
{
    private HttpServer mServer;
    private final Set<String> mConsumed = new HashSet<>();
    // package name -> (purchase token -> subscription), in posting order
    private final Map<String, LinkedHashMap<String, JsonObject>> mSubscriptions = new HashMap<>();

    /** Starts listening on 127.0.0.1:port (0: any free port) and answers the bound port. */
    public synchronized int start(int port) throws IOException
    {
        if (mServer != null)
        {
            throw new IllegalStateException("already started on port " + getPort());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/verify", exchange -> handle(exchange, "POST", "/verify", this::verify));
        server.createContext("/consume", exchange -> handle(exchange, "POST", "/consume", this::consume));
        server.createContext("/subscriptions", exchange -> handle(exchange, null, "/subscriptions", this::subscriptions));
        server.start();
        mServer = server;
        return getPort();
    }

    /** The bound port, or -1 when not started. */
    public synchronized int getPort()
    {
        return mServer == null ? -1 : mServer.getAddress().getPort();
    }

    public synchronized void stop()
    {
        if (mServer != null)
        {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** True once a consume of this order's receipt was accepted. */
    public synchronized boolean isConsumed(String orderId)
    {
        return mConsumed.contains(orderId);
    }

    private interface Endpoint
    {
        /** Answers the JSON to send with 200, or null for 400 (a bad request). */
        JsonElement answer(HttpExchange exchange, JsonObject body);
    }

    private void handle(HttpExchange exchange, String method, String path, Endpoint endpoint) throws IOException
    {
        try
        {
            if (!exchange.getRequestURI().getPath().equals(path))
            {
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            String requestMethod = exchange.getRequestMethod();
            boolean allowed = method == null ? ("GET".equals(requestMethod) || "POST".equals(requestMethod)) : method.equals(requestMethod);
            if (!allowed)
            {
                send(exchange, 405, "{\"error\":\"method not allowed\"}");
                return;
            }
            JsonObject body = null;
            if ("POST".equals(requestMethod))
            {
                try
                {
                    body = JsonParser.parseString(readBody(exchange.getRequestBody())).getAsJsonObject();
                }
                catch (RuntimeException e)
                {
                    send(exchange, 400, "{\"error\":\"the body is not a JSON object\"}");
                    return;
                }
            }
            JsonElement answer;
            synchronized (this)
            {
                answer = endpoint.answer(exchange, body);
            }
            if (answer == null)
            {
                send(exchange, 400, "{\"error\":\"bad request\"}");
            }
            else
            {
                send(exchange, 200, answer.toString());
            }
        }
        finally
        {
            exchange.close();
        }
    }

    private JsonElement verify(HttpExchange exchange, JsonObject body)
    {
        return status(acceptedOrderId(body) != null ? 0 : 1);
    }

    private JsonElement consume(HttpExchange exchange, JsonObject body)
    {
        String orderId = acceptedOrderId(body);
        if (orderId != null)
        {
            mConsumed.add(orderId);
        }
        return status(orderId != null ? 0 : 1);
    }

    private JsonElement subscriptions(HttpExchange exchange, JsonObject body)
    {
        String packageName;
        if (body == null)
        {
            packageName = queryParameter(exchange.getRequestURI().getRawQuery(), "packageName");
            if (packageName == null || packageName.isEmpty())
            {
                return null;
            }
        }
        else
        {
            packageName = string(body, "packageName");
            String sku = string(body, "sku");
            String token = string(body, "purchaseToken");
            if (packageName == null || sku == null || token == null)
            {
                return null;
            }
            JsonObject subscription = new JsonObject();
            subscription.addProperty("packageName", packageName);
            subscription.addProperty("sku", sku);
            subscription.addProperty("purchaseToken", token);
            LinkedHashMap<String, JsonObject> kept = mSubscriptions.get(packageName);
            if (kept == null)
            {
                kept = new LinkedHashMap<>();
                mSubscriptions.put(packageName, kept);
            }
            kept.put(token, subscription);
        }
        JsonArray list = new JsonArray();
        LinkedHashMap<String, JsonObject> kept = mSubscriptions.get(packageName);
        if (kept != null)
        {
            for (JsonObject subscription : kept.values())
            {
                list.add(subscription);
            }
        }
        return list;
    }

    /** The body's order id when its purchase data is JSON naming that same order id, else null. */
    private static String acceptedOrderId(JsonObject body)
    {
        String orderId = string(body, "orderId");
        String purchaseData = string(body, "purchaseData");
        if (orderId == null || purchaseData == null)
        {
            return null;
        }
        try
        {
            JsonElement data = JsonParser.parseString(purchaseData);
            if (!data.isJsonObject())
            {
                return null;
            }
            return orderId.equals(string(data.getAsJsonObject(), "orderId")) ? orderId : null;
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /** The non-empty string member, or null. */
    private static String string(JsonObject object, String name)
    {
        JsonElement element = object.get(name);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString())
        {
            return null;
        }
        String value = element.getAsString();
        return value.isEmpty() ? null : value;
    }

    private static JsonObject status(int status)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static String queryParameter(String rawQuery, String name)
    {
        if (rawQuery == null)
        {
            return null;
        }
        for (String pair : rawQuery.split("&"))
        {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            if (decode(key).equals(name))
            {
                return equals < 0 ? "" : decode(pair.substring(equals + 1));
            }
        }
        return null;
    }

    private static String decode(String text)
    {
        try
        {
            return URLDecoder.decode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = in.read(chunk)) != -1)
        {
            buffer.write(chunk, 0, count);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException
    {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Runs the server on the port given as the first argument (0 or none: any free port). */
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        final PurchaseServer server = new PurchaseServer();
        int bound = server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("purchase server listening on http://127.0.0.1:" + bound);
        System.out.flush();
    }
}

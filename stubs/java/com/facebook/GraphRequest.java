// Stand-in for the Facebook SDK's GraphRequest: answers later, on the main thread, with an error
// when it has no valid token, else with a JSON object made from its own method, graph path,
// parameters and the token's user id.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String method;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String method, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.method = method;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "GET", "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, "GET", graphPath, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, "DELETE", id, callback);
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
        GraphRequest request = new GraphRequest(accessToken, "POST", graphPath, callback);
        if (graphObject != null) {
            Iterator<String> keys = graphObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                request.parameters.putString(key, String.valueOf(graphObject.opt(key)));
            }
        }
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = new Bundle(parameters);
    }

    /**
     * Builds the answer at once, with no network call, and posts only the callback to the main
     * thread. The real SDK sends the request to the Graph API in the background and returns a
     * GraphRequestAsyncTask; this stub returns nothing.
     */
    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("No access token for " + method + " " + graphPath));
        }
        if (accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError("Access token expired for " + method + " " + graphPath));
        }
        // The reply echoes the request instead of graph data, so a "me" request gets method, path,
        // user_id and parameters, not the profile fields the real SDK returns.
        JSONObject object = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            for (String key : parameters.keySet()) {
                params.put(key, String.valueOf(parameters.get(key)));
            }
            object.put("method", method);
            object.put("path", graphPath);
            object.put("user_id", accessToken.getUserId());
            object.put("parameters", params);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(String.valueOf(e.getMessage())));
        }
        return new GraphResponse(object, null);
    }
}

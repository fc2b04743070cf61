// Stand-in for the Facebook SDK's ShareApi: shares a link without a screen, by posting it to the
// user's feed with a graph request under the current token (an error without one).
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
        JSONObject post = new JSONObject();
        try {
            post.put("link", String.valueOf(content.getContentUrl()));
        } catch (JSONException e) {
            throw new FacebookException(String.valueOf(e.getMessage()));
        }
        // Only the link is posted, and since this GraphRequest never reaches the network, the
        // share succeeds whenever an unexpired token is current.
        GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/feed", post, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onError(new FacebookException(response.getError().getErrorMessage()));
                } else {
                    callback.onSuccess(new Sharer.Result());
                }
            }
        }).executeAsync();
    }
}

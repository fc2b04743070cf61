// Stand-in for the Facebook SDK's ShareDialog: starts the share screen for result and reports its
// answer (through CallbackManager.onActivityResult) to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    // The share screen shows links.
    public static boolean canShow(Class<?> contentType) {
        // The real ShareDialog.canShow also accepts photo, video and other content classes when a
        // dialog for them is available.
        return ShareLinkContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(CallbackManager.REQUEST_CODE_SHARE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(CallbackManager.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(String.valueOf(data.getStringExtra(CallbackManager.EXTRA_ERROR))));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Share result code " + resultCode));
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(CallbackManager.ACTION_SHARE);
        intent.putExtra(CallbackManager.EXTRA_LINK, String.valueOf(content.getContentUrl()));
        // Only the link reaches the screen, which is whatever activity answers ACTION_SHARE, not
        // Facebook's own share screen.
        activity.startActivityForResult(intent, CallbackManager.REQUEST_CODE_SHARE);
    }
}

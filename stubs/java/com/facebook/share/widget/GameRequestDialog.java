// Stand-in for the Facebook SDK's GameRequestDialog: starts the game-request screen for result and
// reports its answer (through CallbackManager.onActivityResult) to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

public class GameRequestDialog {
    /**
     * Holds only the request id, unlike the SDK's Result, which also lists the recipients.
     */
    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerHandler(CallbackManager.REQUEST_CODE_GAME_REQUEST, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(CallbackManager.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(String.valueOf(data.getStringExtra(CallbackManager.EXTRA_ERROR))));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result(data != null ? data.getStringExtra(CallbackManager.EXTRA_REQUEST_ID) : null));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Game request result code " + resultCode));
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(CallbackManager.ACTION_GAME_REQUEST);
        intent.putExtra(CallbackManager.EXTRA_TITLE, content.getTitle());
        intent.putExtra(CallbackManager.EXTRA_MESSAGE, content.getMessage());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra(CallbackManager.EXTRA_RECIPIENTS, new ArrayList<String>(content.getRecipients()));
        }
        if (content.getActionType() != null) {
            intent.putExtra(CallbackManager.EXTRA_ACTION_TYPE, content.getActionType().name());
        }
        intent.putExtra(CallbackManager.EXTRA_OBJECT_ID, content.getObjectId());
        intent.putExtra(CallbackManager.EXTRA_DATA, content.getData());
        // Starts whatever activity answers ACTION_GAME_REQUEST, where the real dialog opens
        // Facebook's own request screen.
        activity.startActivityForResult(intent, CallbackManager.REQUEST_CODE_GAME_REQUEST);
    }
}

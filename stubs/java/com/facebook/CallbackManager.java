// Stand-in for the Facebook SDK's CallbackManager: routes the results of the login, share and
// game-request screens (started for result with the request codes below) to their callbacks.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    // The screens, named by the action of the Intent that starts them.
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";
    public static final String ACTION_GAME_REQUEST = "com.facebook.stand_in.GAME_REQUEST";

    public static final int REQUEST_CODE_LOGIN = 0xFB01;
    public static final int REQUEST_CODE_SHARE = 0xFB02;
    public static final int REQUEST_CODE_GAME_REQUEST = 0xFB03;

    // Extras of the login screen's Intent: what it is asked for.
    public static final String EXTRA_PERMISSIONS = "com.facebook.stand_in.permissions"; // ArrayList<String>; also a result extra
    public static final String EXTRA_PUBLISH = "com.facebook.stand_in.publish";
    public static final String EXTRA_REAUTHORIZE = "com.facebook.stand_in.reauthorize";
    public static final String EXTRA_LOGIN_BEHAVIOR = "com.facebook.stand_in.login_behavior";
    // Extras of the share screen's Intent.
    public static final String EXTRA_LINK = "com.facebook.stand_in.link";
    // Extras of the game-request screen's Intent.
    public static final String EXTRA_TITLE = "com.facebook.stand_in.title";
    public static final String EXTRA_MESSAGE = "com.facebook.stand_in.message";
    public static final String EXTRA_RECIPIENTS = "com.facebook.stand_in.recipients"; // ArrayList<String>
    public static final String EXTRA_ACTION_TYPE = "com.facebook.stand_in.action_type";
    public static final String EXTRA_OBJECT_ID = "com.facebook.stand_in.object_id";
    public static final String EXTRA_DATA = "com.facebook.stand_in.data";

    // Extras of a result Intent. An error extra makes any screen's result an error.
    public static final String EXTRA_ERROR = "com.facebook.stand_in.error";
    // Login result (RESULT_OK): the token is required; the user id, the granted permissions (else
    // the asked ones) and the expiry times (long, ms since the epoch; absent: never) are optional.
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.stand_in.access_token";
    public static final String EXTRA_USER_ID = "com.facebook.stand_in.user_id";
    public static final String EXTRA_EXPIRES = "com.facebook.stand_in.expires";
    public static final String EXTRA_DATA_ACCESS_EXPIRES = "com.facebook.stand_in.data_access_expires";
    // Game-request result (RESULT_OK): the id of the sent request.
    public static final String EXTRA_REQUEST_ID = "com.facebook.stand_in.request_id";

    // What a screen's registered callback does with its result.
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

    private CallbackManager() {
    }

    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

// Stand-in for the Facebook SDK's LoginManager: starts the login screen for result and turns its
// answer (through CallbackManager.onActivityResult) into the current token and a callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static LoginManager instance;

    private LoginBehavior loginBehavior;
    // The permissions the last started login asked for.
    private List<String> askedPermissions = new ArrayList<String>();

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(CallbackManager.REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                handleResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions, false, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions, true, false);
    }

    public void reauthorizeDataAccess(Activity activity) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        Collection<String> permissions = current != null ? current.getPermissions() : new ArrayList<String>();
        startLogin(activity, permissions, false, true);
    }

    public void logOut() {
        // Only clears the current token; the real logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private void startLogin(Activity activity, Collection<String> permissions, boolean publish, boolean reauthorize) {
        askedPermissions = new ArrayList<String>(permissions);
        Intent intent = new Intent(CallbackManager.ACTION_LOGIN);
        intent.putStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS, new ArrayList<String>(askedPermissions));
        intent.putExtra(CallbackManager.EXTRA_PUBLISH, publish);
        intent.putExtra(CallbackManager.EXTRA_REAUTHORIZE, reauthorize);
        if (loginBehavior != null) {
            intent.putExtra(CallbackManager.EXTRA_LOGIN_BEHAVIOR, loginBehavior.name());
        }
        // Starts whatever activity answers ACTION_LOGIN, where the real SDK opens its own login
        // screen or the Facebook app.
        activity.startActivityForResult(intent, CallbackManager.REQUEST_CODE_LOGIN);
    }

    private void handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra(CallbackManager.EXTRA_ERROR)) {
            callback.onError(new FacebookException(String.valueOf(data.getStringExtra(CallbackManager.EXTRA_ERROR))));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String token = data != null ? data.getStringExtra(CallbackManager.EXTRA_ACCESS_TOKEN) : null;
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException("Login result without an access token (result code " + resultCode + ")"));
            return;
        }
        String userId = data.getStringExtra(CallbackManager.EXTRA_USER_ID);
        List<String> granted = data.getStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS);
        // With no granted list in the result, every asked permission counts as granted, where the
        // real token holds only what the user granted.
        AccessToken.setCurrentAccessToken(new AccessToken(token,
                userId != null ? userId : "",
                granted != null ? granted : askedPermissions,
                data.getLongExtra(CallbackManager.EXTRA_EXPIRES, 0),
                data.getLongExtra(CallbackManager.EXTRA_DATA_ACCESS_EXPIRES, 0)));
        callback.onSuccess(new LoginResult());
    }
}

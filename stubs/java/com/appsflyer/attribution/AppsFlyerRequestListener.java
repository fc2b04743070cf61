// Stand-in for AppsFlyer's request listener: told whether a logged event was sent.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String errorMessage);
}

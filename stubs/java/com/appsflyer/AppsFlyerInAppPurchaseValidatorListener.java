// Stand-in for AppsFlyer's purchase validation listener: told whether a logged purchase validated.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {

    void onValidateInApp();

    void onValidateInAppFailure(String errorMessage);
}

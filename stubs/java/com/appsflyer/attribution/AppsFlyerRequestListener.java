// Stand-in for com.appsflyer.attribution.AppsFlyerRequestListener (AppsFlyer Android SDK): result of start/logEvent.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDescription);
}

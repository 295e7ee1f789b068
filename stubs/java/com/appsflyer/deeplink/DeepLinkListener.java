// Stand-in for com.appsflyer.deeplink.DeepLinkListener (AppsFlyer Android SDK): unified deep-link callback.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}

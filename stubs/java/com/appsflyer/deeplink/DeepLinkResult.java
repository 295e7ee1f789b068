// Stand-in for com.appsflyer.deeplink.DeepLinkResult (AppsFlyer Android SDK): outcome of a deep-link lookup.
package com.appsflyer.deeplink;

public class DeepLinkResult {
    public enum Status { FOUND, NOT_FOUND, ERROR }

    private final DeepLink deepLink;
    private final Status status;

    public DeepLinkResult(DeepLink deepLink, Status status) {
        this.deepLink = deepLink;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /** The deep link when the status is FOUND, else null. */
    public DeepLink getDeepLink() {
        return deepLink;
    }

    @Override
    public String toString() {
        return status + (deepLink == null ? "" : " " + deepLink);
    }
}

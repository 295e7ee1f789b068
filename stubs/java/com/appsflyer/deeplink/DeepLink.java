// Stand-in for com.appsflyer.deeplink.DeepLink (AppsFlyer Android SDK): a resolved deep link and its click event.
package com.appsflyer.deeplink;

import org.json.JSONObject;

/** A resolved deep link; its click event holds "link" and the link's query parameters. */
public class DeepLink {
    private final JSONObject clickEvent;

    public DeepLink(JSONObject clickEvent) {
        this.clickEvent = clickEvent;
    }

    public JSONObject getClickEvent() {
        return clickEvent;
    }

    @Override
    public String toString() {
        return String.valueOf(clickEvent);
    }
}

package com.sf.sdk.data;

import android.net.Uri;

import org.json.JSONObject;

/**
 * A deep link the app was opened with, and the click event it came in.
 */
public class SFDeepLink {
    private Uri uri;
    private JSONObject deepLink;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public JSONObject getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(JSONObject deepLink) {
        this.deepLink = deepLink;
    }
}

package com.sf.sdk.http;

import android.text.TextUtils;

import java.util.Map;

/**
 * The get request, which appends the request parameters to the URL as a query string.
 */
public class GetRequest extends HttpRequest {

    public GetRequest(final String url, final Map<String, String> params) {
        super(url, params);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        // With no query, the URL is returned unchanged.
        final String url = this.url;
        final String query = this.body.getContent();
        if (!TextUtils.isEmpty(query)) {
            if (!url.contains("?")) {
                return url + "?" + query;
            }
            // Joins with "&" unless the URL already ends with one. For example, "a?x=1" plus "y=2"
            // gives "a?x=1&y=2".
            return (!url.endsWith("&") ? url + "&" : url) + query;
        }
        return url;
    }

}

package com.sf.sdk.http;

import java.util.Map;

/**
 * Post request, which writes the request parameters to the request body.
 */
public class PostRequest extends HttpRequest {

    public PostRequest(final String url, final Map<String, String> params) {
        super(url, params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        // Parameters are written to the body, so the URL stays as given.
        return this.url;
    }

}

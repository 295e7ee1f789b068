/*
 * Builds a form body from the query string that UrlUtils.buildQuery makes of the params. It uses
 * UTF-8 unless a charset is given, with the form content type.
 */
package com.sf.sdk.body;

import com.sf.sdk.io.UrlUtils;

import java.util.Map;

public class FormRequestBody extends StringRequestBody {
    public FormRequestBody(Map<String, String> params) {
        this(params, "UTF-8");
    }

    public FormRequestBody(Map<String, String> params, String charset) {
        super(UrlUtils.buildQuery(params, charset), "application/x-www-form-urlencoded", charset);
    }
}

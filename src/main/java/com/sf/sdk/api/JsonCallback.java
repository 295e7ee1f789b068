/*
 * Callback that receives a parsed JSON response object, or a failure code and message.
 */
package com.sf.sdk.api;

import org.json.JSONObject;

/**
 * 使用json解析数据
 */

public interface JsonCallback {

    void onResponse(JSONObject result) throws Exception;

    void onFailed(int code, String message);

}

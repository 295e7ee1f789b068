/*
 * One group of endpoint URLs for a domain, parsed from JSON and written back with the same six
 * keys.
 */
package com.sf.sdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerUrls {

    /**
     * api - Api服务器地址
     */
    private String apiUrl;

    /**
     * img - 图片地址
     */
    private String imgUrl;

    /**
     * file - 文件地址
     */
    private String fileUrl;

    /**
     * customer - 客服地址
     */
    private String customerUrl;

    private String gameStaticUrl = null; // 游戏静态服url
    private String gameServerUrl = null;  // 游戏服地址

    /**
     * apiUrl, imgUrl, fileUrl and customerUrl are required, and a missing one throws
     * JSONException. The two game URLs are optional; optString gives "" when they are absent, so
     * after construction neither is the initializer's null.
     */
    public ServerUrls(JSONObject object) throws JSONException {
        this.apiUrl = object.getString("apiUrl");
        this.imgUrl = object.getString("imgUrl");
        this.fileUrl = object.getString("fileUrl");
        this.customerUrl = object.getString("customerUrl");
        this.gameStaticUrl = object.optString("gameStaticUrl");
        this.gameServerUrl = object.optString("gameServerUrl");
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getGameServerUrl() {
        return gameServerUrl;
    }

    public String getGameStaticUrl() {
        return gameStaticUrl;
    }


    /**
     * Only the API and customer URLs are checked; empty image or file URLs still count as valid.
     */
    public boolean hasValidUrls() {
        return !(TextUtils.isEmpty(this.apiUrl) || TextUtils.isEmpty(this.customerUrl));
    }

    /**
     * All six keys are written so the constructor can read the result back without a missing
     * required key.
     */
    public JSONObject toJsonObject() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("apiUrl", this.apiUrl);
        json.put("imgUrl", this.imgUrl);
        json.put("fileUrl", this.fileUrl);
        json.put("customerUrl", this.customerUrl);
        json.put("gameStaticUrl", this.gameStaticUrl);
        json.put("gameServerUrl", this.gameServerUrl);
        return json;
    }
}

/*
 * Uploads one player's role data to the server in a single POST and reports only success or
 * failure to the caller. uploadRoleData copies each SFRoleData field into a form parameter,
 * replacing empty values with defaults, and the JsonCallback ignores the reply body.
 */
package com.sf.sdk.remote;

import android.text.TextUtils;

import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.api.SignedApiRequest;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFRoleData;

import org.json.JSONObject;

/**
 * Remote API for uploading player role information
 * ({@link SFRoleData}) to the server.
 */
public class RoleApi {

    /**
     * Upload player role information to the SDK server.
     *
     * @param roleData role data model with all user/server/role fields
     * @param callback result callback
     */
    public static void uploadRoleData(final SFRoleData roleData, 
                                      final ResultCallback<Object> callback) {
        // TextUtils.isEmpty is true for both null and "", so empty text fields are sent as "" and
        // empty role or VIP levels as "0"; for example a null roleLevel is sent as roleLevel=0.
        // type and the two timestamps go through String.valueOf, and channelID carries the
        // SdkManager config version rather than a value from the role data.
        new SignedApiRequest.Builder("/user/role/upload")
                .addParam("type", String.valueOf(roleData.getType()))
                .addParam("uid", roleData.getUid())
                .addParam("serverID", TextUtils.isEmpty(roleData.getServerID()) ? "" : roleData.getServerID())
                .addParam("serverName", TextUtils.isEmpty(roleData.getServerName()) ? "" : roleData.getServerName())
                .addParam("roleID", TextUtils.isEmpty(roleData.getRoleID()) ? "" : roleData.getRoleID())
                .addParam("roleName", TextUtils.isEmpty(roleData.getRoleName()) ? "" : roleData.getRoleName())
                .addParam("roleLevel", TextUtils.isEmpty(roleData.getRoleLevel()) ? "0" : roleData.getRoleLevel())
                .addParam("vip", TextUtils.isEmpty(roleData.getVipLevel()) ? "0" : roleData.getVipLevel())
                .addParam("createTime", String.valueOf(roleData.getCreateTime()))
                .addParam("lastLevelUpTime", String.valueOf(roleData.getLastLevelUpTime()))
                .addParam("extraData", TextUtils.isEmpty(roleData.getExtraData()) ? "" : roleData.getExtraData())
                .addParam("channelID", String.valueOf(SdkManager.getInstance().getConfigVersion()))
                .build().post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) {
                        // The reply is not inspected; the caller receives null on every success.
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

}

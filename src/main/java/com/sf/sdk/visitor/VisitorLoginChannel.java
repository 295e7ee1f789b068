/*
 * Guest login provider that needs no installed app. login reports success at once with the
 * device's temporary id, which is fetched from DeviceIdentity on the first login and reused
 * afterwards. An exception during login becomes failure code 1006.
 */
package com.sf.sdk.visitor;

import com.sf.sdk.common.log.Logger;
import com.sf.sdk.login.LoginProviderBase;
import com.sf.sdk.model.ItemInfo;
import com.sf.sdk.lifecycle3.FragmentDelegate;
import com.sf.sdk.util.DeviceIdentity;

public class VisitorLoginChannel extends LoginProviderBase {

    private String visitorId;

    public VisitorLoginChannel() {
        // Type 1 is the channel that PlatformConstants names "Visitor", and it is sent as the
        // result's index.
        type = 1;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }


    @Override
    public void finish() {

    }

    @Override
    public void cancel() {
        Logger.w("SFSDK", "Visitor login doesn't support logout.");
    }

    /**
     * 发送游客登录结果
     */
    private void sendLogin(String visitorId) {
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.setIndex(type);
        itemInfo.setName(visitorId);
        handleSuccess(itemInfo);
    }

    public void initVisitor() {
        // 获取游客身份ID
        visitorId = DeviceIdentity.getTempUid();
        Logger.i("SFSDK", "Visitor login initialized.");
        // running is set only after the id is obtained, so if getTempUid throws, the next login
        // tries again.
        running = true;
    }

    @Override
    public void login(FragmentDelegate fragment) {
        try {
            if (!running) {
                initVisitor();
            }
            Logger.i("SFSDK", "Visitor login start...");
            sendLogin(visitorId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("SFSDK", "Visitor login failed with exception:" + e.getMessage());
            handleFailure(1006, "Visitor login failed with exception:" + e.getMessage());
        }
    }
}

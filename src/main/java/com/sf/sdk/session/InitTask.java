/*
 * Runs on the disk IO executor and picks the server URLs that initialisation starts from. A cached
 * domain config that has domains is applied to SdkManager and passed straight to startInit, with a
 * background refresh if the device was online when init began. Otherwise a DomainCallback waits
 * for DomainRouter's request and calls startInit once the config arrives.
 */
package com.sf.sdk.session;

import android.app.Activity;

import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.routing.DomainRouter;

class InitTask implements Runnable {
    final SdkPlatform sdkPlatform;
    final Activity activity;
    final boolean isOnline;

    public InitTask(SdkPlatform sdkPlatform, Activity activity, boolean isOnline) {

        this.sdkPlatform = sdkPlatform;
        this.activity = activity;
        this.isOnline = isOnline;
    }

    @Override
    public void run() {
        // 优先使用本地缓存的域名配置，没有时等待域名配置请求
        DomainConfig domainConfig = SdkBootstrap.loadDomainConfig();
        if (domainConfig == null || !domainConfig.hasDomains()) {
            Logger.i("SFSDK", "Sdk is waiting for domain config request to succeed.");
            DomainRouter.loadConfig(new DomainCallback(this));
        } else {
            SdkManager.getInstance().setPaymentNotifier(domainConfig);
            Logger.i("SFSDK", "Sdk domain config has been read successfully.");
            sdkPlatform.startInit(activity, domainConfig.getCurrentServerUrls());
            if (isOnline) {
                //在线时刷新域名配置
                DomainRouter.refreshConfig();
            }
        }
    }
}

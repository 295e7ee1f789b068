/*
 * Resumes SDK start-up once the domain configuration request succeeds, passing the InitTask's
 * activity and the config's current server URLs to the platform's startInit.
 */
package com.sf.sdk.session;

import com.sf.sdk.SFConsumer;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.model.DomainConfig;

class DomainCallback implements SFConsumer<DomainConfig> {
    final InitTask initTask;

    public DomainCallback(InitTask initTask) {
        this.initTask = initTask;
    }

    @Override
    public void accept(DomainConfig domainConfig) {
        Logger.i("SFSDK", "Sdk domain config has been requested successfully.");
        initTask.sdkPlatform.startInit(initTask.activity, domainConfig.getCurrentServerUrls());
    }
}

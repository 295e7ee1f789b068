package com.sf.sdk.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.session.SdkBootstrap;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Runs in its own JVM: the backend must still be down when the first load starts. */
@RunWith(RobolectricTestRunner.class)
public class DomainRouterConfigLoadTest {

    @Test
    public void aRefreshAfterAFailedLoadLoadsTheConfig() throws Exception {
        // The only config source, the bundled boot url, does not answer yet.
        DomainRouter.refreshConfig();
        Host.settle();
        assertTrue(tracked("sdk_domain_config_failed"));
        assertNull(SdkManager.getInstance().getPaymentNotifier());

        Host.start();
        DomainRouter.refreshConfig();
        Host.settle();
        String backend = "http://127.0.0.1:" + BackendServer.port();
        assertEquals(backend, SdkManager.getInstance().getPaymentNotifier().getCurrentServerUrls().getApiUrl());
        assertEquals(backend, SdkManager.getInstance().getAnalytics().getApiUrl());
        // Kept for the next start.
        assertEquals(backend, SdkBootstrap.loadDomainConfig().getCurrentServerUrls().getApiUrl());
    }

    private static boolean tracked(String name) throws Exception {
        for (JSONObject event : TDAnalytics.getTrackedEvents()) {
            if (name.equals(event.getString("#event_name"))) return true;
        }
        return false;
    }
}

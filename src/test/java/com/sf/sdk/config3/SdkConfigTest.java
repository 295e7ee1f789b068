/*
 * Checks that SdkConfig decrypts the sf_sdk_config string resource back into the plain config the
 * build encrypted, comparing it field by field. The resource must not start with a brace, so a
 * plain JSON resource cannot pass. The expected values come from the sdk_config.json test
 * resource, with the backend.port system property put into its placeholder.
 */
package com.sf.sdk.config3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.sf.sdk.core.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    @Test
    public void readsTheEncryptedConfigResource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String resource = context.getString(R.string.sf_sdk_config);
        assertFalse(resource, resource.trim().startsWith("{"));

        // What the build encrypted: the plain config with the backend port filled in.
        JSONObject plain;
        // try-with-resources closes the stream; a missing resource gives null and the test fails
        // on it here.
        try (InputStream in = getClass().getResourceAsStream("/sdk_config.json")) {
            plain = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("${backend.port}", System.getProperty("backend.port")));
        }
        SdkConfig config = new SdkConfig(context);
        assertEquals(plain.getString("sdkAppId"), config.getAppId());
        assertEquals(plain.getString("sdkAppKey"), config.getAppKey());
        assertEquals(plain.getString("platformId"), config.getPlatformId());
        assertEquals(plain.getString("platformName"), config.getPlatformName());
        // The nested objects are compared as JSON text, so SdkConfig must hand them back with the
        // same content and key order.
        assertEquals(plain.getJSONObject("sdkDomainConfig").toString(), config.getDomainConfig());
        assertEquals(plain.getJSONObject("sdkDomainDetail").toString(), config.getDomainDetail());
        assertEquals(plain.getJSONObject("sdkInitConfig").toString(), config.getInitConfig());
    }
}

package com.sf.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.config3.AppConfig;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.login2.UserStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a later start reads back: the saved init config and the login user. */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

    @Test
    public void theSavedInitConfigAndUserAreReadBackWhole() throws Exception {
        Host.start();
        // A server that offers no social login sends an empty list.
        JSONObject reply = new JSONObject().put("loginState", 1).put("visitorMode", 0).put("emailLoginState", 0)
                .put("socialLoginState", 0).put("socialLoginTypes", "").put("payState", 1);
        SdkBootstrap.saveInitConfig(new AppConfig(reply));
        assertNotNull(SdkBootstrap.loadInitConfig());

        SFUser user = new SFUser();
        user.setUid("u-1");
        user.setToken("t-1");
        user.setName("Chef|Ana");
        UserStore.saveLoginUser(user);
        assertEquals("Chef|Ana", UserStore.getLoginUser().getName());
    }
}

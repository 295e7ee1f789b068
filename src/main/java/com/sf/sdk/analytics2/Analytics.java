/*
 * Declares the analytics plugin contract. It covers event-tracking calls for SDK init, login,
 * account linking, purchases, roles, reviews and errors, plus control calls for the user id, debug
 * mode and deferred tasks. Because it extends Plugin, each implementation is also a plugin.
 * BaseAnalytics turns each track call into a parameter map and funnels it through sendEvent.
 */
package com.sf.sdk.analytics2;

import androidx.annotation.NonNull;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.model.TimePair;
import com.sf.sdk.plugin.Plugin;

import java.util.Map;

public interface Analytics extends Plugin {

    void sendGameCustomReview(float score, String reviewContent);

    void trackLoginBegin(int accountType);

    void trackLinkFailed(int accountType, int httpCode, String httpMessage);

    void trackAuthorizationFailed(int accountType, int httpCode, String httpMessage, Map<String, Object> extraParams);

    void trackLinkSuccess(int accountType, SFUser sfUser);

    void trackRegister(SFUser sfUser);

    void trackLoginSuccess(SFUser sfUser, boolean b);

    void trackAccountDeleted(TimePair timePair);

    void trackPreRegistration(PurchaseRecord purchaseData);

    /**
     * The data map is marked non-null; BaseAnalytics adds the shared fields straight into it, so
     * callers must pass a mutable map.
     */
    void sendEvent(String type, @NonNull Map<String, Object> data, SFRequestListener listener);

    void setUserId(String id);

    void trackOrder(String type, SFOrder sfOrder, int code, String message);

    void trackRole(String type, SFRoleData sfRoleData);

    void trackAccountEvent(String eventName, SFUser sfUser, int code, String message);

    void trackTutorialCompletion(String tutorialID, String tutorialContent);

    void trackGameServerError(String type, String domain, String result);

    void setDebugMode(boolean enable);

    void trackLoginFailed(int loginType, int code, String message);

    void trackLinkBegin(int accountType, SFUser sfUser);

    void trackInternalError(String error);

    void trackEmailVerify(String email, String type);

    void trackParseError(String url, String result, String message);

    void trackInitStart();

    /**
     * Runs work queued for this provider in AnalyticsManager; BaseAnalytics runs a snapshot of the
     * queue and removes only those tasks afterwards.
     */
    void executeTasks();

    boolean isInitialized();

    void onInitFailed(int errorCode, String errorMessage);

    void onInitSuccess();

    void onLogout();

}

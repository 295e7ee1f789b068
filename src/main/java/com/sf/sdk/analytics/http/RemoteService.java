/*
 * Declares the contract for posting analytics parameters to a remote endpoint, and the checked
 * exception thrown when the server answers with an unusable status.
 */
package com.sf.sdk.analytics.http;

import com.sf.sdk.analytics.AnalyticsConfig;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public interface RemoteService {

    class ServiceUnavailableException extends Exception {
        public ServiceUnavailableException(String message) {
            super(message);
        }
    }

    String post(AnalyticsConfig config, Map<String, String> params)
            throws ServiceUnavailableException, JSONException, IOException;

}

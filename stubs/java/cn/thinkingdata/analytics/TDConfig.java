// Stand-in for cn.thinkingdata.analytics.TDConfig (ThinkingData Android SDK): the project's app id and server URL.
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    private final Context context;
    private final String appId;
    private final String serverUrl;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}

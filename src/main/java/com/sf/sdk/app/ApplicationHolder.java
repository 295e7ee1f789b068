/*
 * Holds the process-wide Application and runs the SDK's start-up and shutdown steps from the
 * Application subclass's lifecycle callbacks. onAttachBaseContext sets up logging and the HTTP
 * manager first. onCreate then stores the application, attaches the platform and moves config
 * loading, plugin setup and the advertising-id fetch onto worker threads. getApplication returns
 * null until onCreate has run.
 */
package com.sf.sdk.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.config3.AppConfig;
import com.sf.sdk.lifecycle.HttpManager;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.plugin.PluginManager;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkBootstrap;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.DeviceIdentity;

public class ApplicationHolder {

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    /**
     * Returns the empty string when no running process has this pid; if several match, the last
     * one wins. A null process list throws here, which isMainProcess catches.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * Any exception counts as the main process and yields true.
     */
    public static boolean isMainProcess(Context context) {
        try {
            String packageName = context.getPackageName();
            String current = getCurrentProcessName(context);
            return packageName.equals(current);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static void onAttachBaseContext(Context context) {
        // init logger
        Logger.init(context);
        HttpManager.getInstance().configure(true);
    }

    public static void onCreate(Application app) {
        ApplicationHolder.application = app;
        SdkPlatform.getInstance().attachApplication(app);
        String sdkVersion = SdkUtils.getSdkVersion();
        String platform = SdkManager.getInstance().getDeviceToken();
        String message = "The sdk version is " + sdkVersion + ", platform is " + platform + ".";
        Logger.i("SFSDK", message);
        Runnable config = new Runnable() {
            @Override
            public void run() {
                // Plugin setup follows config loading in the same task, so it runs after setConfig
                // whenever a config was loaded.
                AppConfig init = SdkBootstrap.loadInitConfig();
                if (init != null) {
                    SdkManager.getInstance().setConfig(init);
                }
                PluginManager.getInstance().initAnalyticsPlugins(app);
            }
        };
        AppExecutors.executeOnWorkerThread(config);
        // Submitted as a separate task, so nothing here orders the advertising-id fetch against
        // config loading.
        AppExecutors.executeOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                DeviceIdentity.fetchAdvertisingId(app);
            }
        });
        SdkPlatform.getInstance().getReviewManager().init(app);
    }

    /**
     * Releases what onAttachBaseContext set up: the logger and the HTTP manager.
     */
    public static void onTerminate(Application application) {
        Logger.destroy();
        HttpManager.getInstance().shutdown();
    }

    public static void onConfigurationChanged(Configuration configuration) {
    }

}

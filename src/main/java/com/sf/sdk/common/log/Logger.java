/*
 * Routes tagged log messages from static calls to one shared instance's list of output printers,
 * filtered by a configurable level. init reads the app's manifest metadata once, then fills the
 * list with a local printer, a remote printer, both or neither. Until then the list stays empty
 * unless setLocalEnabled adds a printer, so messages go nowhere. d, i and w check the level before
 * fanning out, while every e overload always does. Each entry point catches its own exceptions, so
 * logging never throws into the caller.
 */
package com.sf.sdk.common.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.sf.sdk.log.AndroidLogger;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.log.RemoteLogger;
import com.sf.sdk.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dranelio 内部日志记录器，将日志分发给已注册的 {@link Logger2} 输出器。<br/>
 *
 */
public class Logger {
    /**
     * Eagerly created singleton; every static method reads and writes this one object's fields.
     */
    private static Logger instance = new Logger();
    private boolean enabled;
    private List<Logger2> logPrinters;
    /**
     * Compared case-insensitively. "DEBUG" lets every level through, "INFO" blocks only d, and
     * "ERROR" allows only e. Any other value, e.g. "WARN", allows only w and e.
     */
    private String level;
    /**
     * Set only after an init that finds logging enabled; a disabled run leaves it false, so a
     * later init call parses the metadata again.
     */
    private boolean isInitialized;
    public static boolean showHttpLog;
    private boolean localEnabled;
    private AndroidLogger localLogger;
    private boolean remoteEnabled;
    private RemoteLogger remoteLogger;
    /**
     * Read only when the remote printer is first built; changing it afterwards does not reach an
     * existing RemoteLogger.
     */
    private int remoteInterval;
    private String remoteUrl;

    /**
     * These defaults stand whenever the manifest lacks the matching metadata key: logging enabled,
     * level DEBUG, local printer on, remote printer off, interval 1000.
     */
    private Logger() {
        enabled = true;
        logPrinters = new ArrayList<>();
        level = "DEBUG";
        isInitialized = false;
        localEnabled = true;
        remoteEnabled = false;
        remoteInterval = 1000;
        remoteUrl = "";
    }

    @NonNull
    private AndroidLogger getLocalLogger() {
        // Lazy creation keeps a single AndroidLogger, so setLocalEnabled can find and remove the
        // same object it added.
        if (localLogger == null) {
            localLogger = new AndroidLogger();
        }
        return localLogger;
    }

    @NonNull
    private RemoteLogger getRemoteLogger() {
        if (remoteLogger == null) {
            // Built from the current remoteUrl and remoteInterval, so parseConfig must run first
            // for the manifest values to take effect.
            remoteLogger = new RemoteLogger(instance.remoteUrl, instance.remoteInterval);
        }
        return remoteLogger;
    }

    /**
     * Asks each registered printer to release itself; the list and isInitialized are left as they
     * are.
     */
    public static void destroy() {
        try {
            // A printer that throws ends the loop, here and in each dispatch loop below, so the
            // printers after it miss this call.
            for (Logger2 logger : instance.logPrinters) {
                logger.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String msg) {
        try {
            if ("DEBUG".equalsIgnoreCase(instance.level)) {
                for (Logger2 logger : instance.logPrinters) {
                    logger.debug(tag, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void w(String tag, String msg) {
        try {
            if (!"ERROR".equalsIgnoreCase(instance.level)) {
                for (Logger2 logger : instance.logPrinters) {
                    logger.warn(tag, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        try {
            if (!"ERROR".equalsIgnoreCase(instance.level)) {
                for (Logger2 logger : instance.logPrinters) {
                    logger.warnWithThrowable(tag, msg, tr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void i(String tag, String msg) {
        try {
            if ("DEBUG".equalsIgnoreCase(instance.level) || "INFO".equalsIgnoreCase(instance.level)) {
                for (Logger2 logger : instance.logPrinters) {
                    logger.info(tag, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No level check: errors and throwables reach every registered printer whatever the level.
     */
    public static void e(Throwable tr) {
        try {
            for (Logger2 logger : instance.logPrinters) {
                logger.printThrowable(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String msg) {
        try {
            for (Logger2 logger : instance.logPrinters) {
                logger.error(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        try {
            for (Logger2  logger : instance.logPrinters) {
                logger.errorWithThrowable(tag, msg, tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflects xlog.enable once init has parsed the manifest; before that it is true.
     */
    public static boolean isEnabled() {
        return instance.enabled;
    }

    public static void init(Context context) {
        try {
            // Repeated calls after a successful init return here and keep the existing printer
            // list.
            if (instance.isInitialized) {
                return;
            }
            instance.parseConfig(context);
            // Clearing drops any printer added earlier through setLocalEnabled, so the list
            // reflects only the parsed config.
            instance.logPrinters.clear();
            if (!instance.enabled) {
                i("SFSDK", "the log is not enabled.");
                return;
            }
            // Local is added before remote, and printers receive each message in list order.
            if (instance.localEnabled) {
                instance.logPrinters.add(instance.getLocalLogger());
            }
            if (instance.remoteEnabled) {
                instance.logPrinters.add(instance.getRemoteLogger());
            }
            instance.isInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseConfig(Context context) {
        try {
            // Metadata is read with GET_META_DATA; a null result or a missing bundle leaves every
            // default in place.
            ApplicationInfo appInfo = PackageUtils.getApplicationInfo(
                    context.getPackageManager(), context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // Each key overrides its field only if present. For example, a manifest with only
                // xlog.level set to INFO keeps logging enabled, local on and remote off.
                if (appInfo.metaData.containsKey("xlog.enable")) {
                    instance.enabled = appInfo.metaData.getBoolean("xlog.enable");
                }
                if (appInfo.metaData.containsKey("xlog.level")) {
                    instance.level = appInfo.metaData.getString("xlog.level");
                }
                if (appInfo.metaData.containsKey("xlog.local")) {
                    instance.localEnabled = appInfo.metaData.getBoolean("xlog.local");
                }
                if (appInfo.metaData.containsKey("xlog.remote")) {
                    instance.remoteEnabled = appInfo.metaData.getBoolean("xlog.remote");
                }
                if (appInfo.metaData.containsKey("xlog.remote_interval")) {
                    instance.remoteInterval = appInfo.metaData.getInt("xlog.remote_interval");
                }
                if (appInfo.metaData.containsKey("xlog.remote_url")) {
                    instance.remoteUrl = appInfo.metaData.getString("xlog.remote_url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works before or after init. Turning local off removes the printer but keeps it in
     * localLogger for reuse.
     */
    public static void setLocalEnabled(boolean local) {
        instance.localEnabled = local;
        if (local) {
            // A null localLogger was never created, so it cannot be in the list yet; the contains
            // check prevents adding it twice.
            if (instance.localLogger == null || !instance.logPrinters.contains(instance.localLogger)) {
                instance.logPrinters.add(instance.getLocalLogger());
            }
        } else {
            if (instance.localLogger != null) {
                instance.logPrinters.remove(instance.localLogger);
            }
        }
    }

}

/*
 * Reports, as a tracking event, an ANR from the app's previous run. Each call with tracking
 * enabled reads the previous session start from shared preferences under "anr_tracker_start_time",
 * then overwrites it with the current time. It then passes the old value to reportHistoricalAnrs.
 * On API 30 and above, that method asks the system for past process exit records off the calling
 * thread. A disabled config resets the stored start to 0, which suppresses reporting on the next
 * enabled call.
 */
package io.bidmachine

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.VisibleForTesting
import io.bidmachine.protobuf.SdkCrashSignalConfig
import io.bidmachine.util.SdkDispatchers
import io.bidmachine.util.getLong
import io.bidmachine.util.putLong
import io.bidmachine.utils.BMError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object AnrTracker {

    private val dispatchers = SdkDispatchers.instance
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later launches from this
     * singleton still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.coroutineDispatcher)

    @JvmStatic
    fun initAndReport(context: Context, crashSignalConfig: SdkCrashSignalConfig) {
        val appContext = context.applicationContext
        if (crashSignalConfig.anrTrackingEnabled) {
            // Read the previous session start, store the current one, then report ANRs that happened since
            val lastSessionStart = getLong(
                preferences = SharedPreferencesProvider.getPreferences(appContext),
                key = "anr_tracker_start_time",
                defaultValue = 0L
            )
            // The write must come after the read, or the previous start is lost; e.g. stored 1000
            // and now 5000 makes this call look at ANRs after 1000 and leaves 5000 for the next
            // call.
            val currentSessionStart = System.currentTimeMillis()
            putLong(
                preferences = SharedPreferencesProvider.getPreferences(appContext),
                key = "anr_tracker_start_time",
                value = currentSessionStart
            )
            reportHistoricalAnrs(
                applicationContext = appContext,
                lastSessionStart = lastSessionStart
            )
        } else {
            // After a reset, the next enabled call reads 0, and reportHistoricalAnrs skips it
            // because only a positive start counts as a known previous session.
            putLong(
                preferences = SharedPreferencesProvider.getPreferences(appContext),
                key = "anr_tracker_start_time",
                value = 0L
            )
        }
    }

    /**
     * The reported window runs from the previous session start to the exit record's timestamp, and
     * a null description falls back to "ANR".
     */
    private fun trackAnr(message: String?, startMs: Long, finishMs: Long) {
        BidMachineTrackingObject().trackEvent(
            TrackEventType.AnrReport,
            startMs,
            finishMs,
            null,
            null,
            BMError(104, message ?: "ANR", true, null)
        )
    }

    @VisibleForTesting
    fun reportHistoricalAnrs(
        applicationContext: Context,
        lastSessionStart: Long
    ) {
        // ApplicationExitInfo and getHistoricalProcessExitReasons exist only from Android R (API
        // 30).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && lastSessionStart > 0) {
            // A thrown exception or a service of another type gives null, and nothing is queried.
            val activityManager = runCatching {
                applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            }.getOrNull()
            if (activityManager != null) {
                scope.launch {
                    runCatching {
                        // Earliest ANR that happened after the previous session start
                        val anr = activityManager.getHistoricalProcessExitReasons(
                            applicationContext.packageName,
                            0,
                            0
                        ).sortedBy { it.timestamp }.firstOrNull {
                            // The comparison is strict, and only the first match after the
                            // ascending sort is taken, so at most one ANR is reported per call;
                            // e.g. start 1000 with ANRs at 1500 and 3000 reports only 1500.
                            it.reason == ApplicationExitInfo.REASON_ANR && it.timestamp > lastSessionStart
                        }

                        if (anr != null) {
                            trackAnr(
                                message = anr.description,
                                startMs = lastSessionStart,
                                finishMs = anr.timestamp
                            )
                        }
                    }
                }
            }
        }
    }
}

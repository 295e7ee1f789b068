/*
 * Reports crashes left in files and installs a process-wide uncaught exception handler. Each call
 * launches a background job that reports the files when crash tracking is enabled, or deletes the
 * crash directory when it is disabled. When tracking is enabled, BidMachineExceptionHandler
 * becomes the default handler and receives the previously installed default. An atomic flag limits
 * that installation to the first enabled call in the process.
 */
package io.bidmachine

import android.content.Context
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import io.bidmachine.protobuf.SdkCrashSignalConfig
import io.bidmachine.util.SdkDispatchers
import io.bidmachine.util.file.deleteDir
import io.bidmachine.util.parseLong
import io.bidmachine.utils.BMError
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object CrashTracker {

    private val dispatchers = SdkDispatchers.instance
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.coroutineDispatcher)

    /**
     * Without this flag, a second call would wrap a new handler around the one already installed.
     */
    private val crashTrackerStarted = AtomicBoolean(false)

    @JvmStatic
    fun reportAndInit(context: Context, crashSignalConfig: SdkCrashSignalConfig) {
        val appContext = context.applicationContext
        // This job runs concurrently with the handler installation below, with no ordering between
        // them.
        scope.launch {
            runCatching {
                if (crashSignalConfig.crashTrackingEnabled) {
                    reportPendingCrashes(appContext)
                } else {
                    deleteDir(crashDir(context = appContext))
                }
            }
        }
        if (crashSignalConfig.crashTrackingEnabled) {
            if (crashTrackerStarted.compareAndSet(false, true)) {
                runCatching {
                    Thread.setDefaultUncaughtExceptionHandler(
                        BidMachineExceptionHandler(
                            context = appContext,
                            defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                        )
                    )
                }
            }
        }
    }

    /**
     * Missing "startMs" or "finishMs" become 0. A missing "extendedMessage" becomes "Unknown" and
     * is still attached as a nested error, while an empty one attaches none; e.g. only
     * {"message":"NPE"} yields an error "NPE" with nested "Unknown".
     */
    private fun trackCrash(parameters: Map<String, String>) {
        val comment = parameters["extendedMessage"] ?: "Unknown"
        BidMachineTrackingObject().trackEvent(
            TrackEventType.CrashReport,
            parameters["startMs"]?.parseLong() ?: 0L,
            parameters["finishMs"]?.parseLong() ?: 0L,
            null,
            null,
            BMError(
                104,
                parameters["message"] ?: "Exception",
                true,
                if (!TextUtils.isEmpty(comment)) BMError(-1, comment) else null
            )
        )
    }

    @VisibleForTesting
    fun reportPendingCrashes(applicationContext: Context) {
        val crashFiles = crashFiles(applicationContext = applicationContext)
        for (file in crashFiles) {
            // Directories are skipped, and files that cannot be read or parsed are kept, so a
            // later call sees them again.
            if (file.isFile) {
                val content = runCatching {
                    file.readText()
                }.getOrNull()
                if (content != null) {
                    val parsedCrash = parseCrash(content)
                    if (parsedCrash != null) {
                        trackCrash(parsedCrash)
                        // Successfully read and processed, delete the file
                        file.delete()
                    }
                }
            }
        }
    }
}

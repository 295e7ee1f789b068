/*
 * Routes callbacks from many unrelated APIs through one class. Each instance carries an integer
 * kind and two untyped payloads, and every interface method casts first and second to the types
 * that its callback path expects. Methods shared by several kinds branch on kind. The paths cover
 * media analytics events, video track candidates, Remote Config fetch bookkeeping and realtime
 * reconnects, traced component creation, and forwarding to ad, login, review and messaging
 * handlers. A caller must build the instance with a kind and payloads that match the interface it
 * is registered through, or the casts throw ClassCastException.
 */
package app.callback

import source.TrackGroupArray

import config.ConfigResult
import config.ConfigStorage
import config.RemoteConfigFetchClient
import config.RemoteConfigFetcher
import config.TaskHolder

import collect.ImmutableLists
import collect.SelectionResult

import login.FacebookLoginHost

import support.ActivityLauncherHolder
import support.UserAgentInfo

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.`ActivityResultRegistry$register$3`
import androidx.collection.ArrayMap
import androidx.media3.common.FlagSet
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.MediaLoadData

import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener
import com.applovin.mediation.adapters.GoogleMediationAdapter
import com.applovin.mediation.adapters.UnityAdsMediationAdapter
import com.applovin.mediation.unity.MaxUnityAdManager
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.facebook.appevents.codeless.CodelessManager
import com.facebook.appevents.codeless.ViewIndexingTrigger
import com.facebook.appevents.internal.FileDownloadTask
import com.facebook.appevents.ml.Model
import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.y_2
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.b_2
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.messaging.h
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException
import com.dranelio.game.SdkHelper
import com.unity3d.ads.IUnityAdsTokenListener
import com.yandex.div.core.expression.local.ExpressionsRuntimeProvider
import com.yandex.div.core.view2.errors.ErrorCollector
import com.yandex.div.evaluable.StoredValueProvider
import com.yandex.div.internal.widget.tabs.TabTitlesLayoutView

import selection.PreferredTrackCandidate
import selection.TrackSelectionCallback
import selection.TrackSelectionCandidate
import selection.VideoSelectionParams

import util.MathUtil

import components.TracedTask
import components.TracedComponent

import container.ComponentContainer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Trace
import android.util.Log
import android.util.Pair

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.Date
import java.util.HashMap

/** Общий обратный вызов для разных API: по `kind` решает, как использовать `first` и `second`. */
class TaskDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : FileDownloadTask.Callback, TracedComponent,
    SuccessContinuation<Any?, Any?>,
    Continuation<Any?, Any?>,
    StoredValueProvider, ListenerSet.Event<Any?>,
    ListenerSet.IterationFinishedEvent<Any?>,
    OnUserEarnedRewardListener,
    IUnityAdsTokenListener,
    AppLovinSdk.SdkInitializationListener,
    ViewIndexingTrigger.OnShakeListener,
    ActivityResultCallback<Any?>,
    OnCompleteListener<Any?>, OnSuccessListener<Any?>,
    TrackSelectionCallback, TabTitlesLayoutView.OnScrollChangedListener {

    // Вариант для событий аналитики: kind = 15, последний аргумент не используется.
    constructor(eventTime: AnalyticsListener.EventTime?, value: Any?, ignored: Long) : this(15, eventTime, value)

    /** Передаёт слушателю накопленные события вместе с плеером. */
    override fun c(listener: Any?, flagSet: FlagSet) {
        // On this path first must be the analytics collector and second the player, which may be
        // null. The flag set is combined with collector.f into an Events object before the
        // listener's N call.
        val collector = first as DefaultAnalyticsCollector
        val player = second as Player?
        (listener as AnalyticsListener).N(
            player,
            AnalyticsListener.Events(flagSet, collector.f),
        )
    }

    /** Вызывает у слушателя аналитики метод, соответствующий `kind`. */
    override fun invoke(listener: Any?) {
        val l = listener as AnalyticsListener
        // Kinds 7 to 14 each pair an event time with a typed payload. Any other kind, including 15
        // from the secondary constructor, passes second untyped to b.
        when (kind) {
            7 -> l.p(first as AnalyticsListener.EventTime?, second as Exception?)
            8 -> l.z(first as AnalyticsListener.EventTime?, second as PlaybackParameters?)
            9 -> l.J(first as AnalyticsListener.EventTime?, second as Tracks?)
            10 -> l.M(first as AnalyticsListener.EventTime?, second as MediaLoadData?)
            11 -> l.j(first as AnalyticsListener.EventTime?, second as DecoderCounters?)
            12 -> l.e(first as AnalyticsListener.EventTime?, second as Metadata?)
            13 -> l.g(first as AnalyticsListener.EventTime?, second as PlaybackException?)
            14 -> {
                // Kind 14 asserts the size is non-null only after the listener call, so a null
                // VideoSize still reaches the listener and then throws NullPointerException.
                val videoSize = second as VideoSize?
                l.L(first as AnalyticsListener.EventTime?, videoSize)
                videoSize!!.a
            }
            else -> l.b(first as AnalyticsListener.EventTime?, second)
        }
    }

    /** Строит список кандидатов для каждой дорожки группы. */
    override fun createCandidates(index: Int, trackGroups: TrackGroupArray, tracks: IntArray): SelectionResult {
        // Kind 27 marks which tracks fit a preferred pixel budget. Every other kind builds
        // PreferredTrackCandidate entries that carry a MIME type from second, which may be null.
        when (kind) {
            27 -> {
                val config = first as VideoSelectionParams
                // second holds one entry per group index, so index must be within that array's
                // bounds.
                val rendererIndex = (second as IntArray)[index]
                val maxVideoWidth = config.maxVideoWidth
                val maxVideoHeight = config.maxVideoHeight
                val viewportOrientationMaySpecifyAllowedDimensions = config.orientationMayChange
                var preferredMaxPixels = Int.MAX_VALUE
                // The budget is computed only when both limits are set. If either limit is
                // Int.MAX_VALUE, the budget stays unlimited and every track counts as avoiding
                // truncation.
                if (maxVideoWidth != Int.MAX_VALUE && maxVideoHeight != Int.MAX_VALUE) {
                    // Smallest pixel count among formats that still cover about 98% of the allowed size.
                    for (i in 0 until trackGroups.length) {
                        val format = trackGroups.formats[i]
                        val width = format.width
                        val height = format.height
                        // Formats with unknown or non-positive dimensions are skipped and cannot
                        // set the budget.
                        if (width > 0 && height > 0) {
                            val targetWidth: Int
                            val targetHeight: Int
                            if (viewportOrientationMaySpecifyAllowedDimensions && (width > height != maxVideoWidth > maxVideoHeight)) {
                                // Swap max video width and height if the orientation may change and
                                // the format is rotated relative to the allowed size.
                                targetWidth = maxVideoHeight
                                targetHeight = maxVideoWidth
                            } else {
                                targetWidth = maxVideoWidth
                                targetHeight = maxVideoHeight
                            }
                            // Fits the target box to the format's aspect ratio by
                            // cross-multiplying. For example, a 1280x720 format against 1920x1080
                            // gives 1280*1080 = 720*1920, so the first branch yields (1920, 1080).
                            val adjustedDimensions = if ((width * targetHeight) >= (height * targetWidth)) {
                                Point(targetWidth, MathUtil.ceilDivide(height * targetWidth, width))
                            } else {
                                Point(MathUtil.ceilDivide(width * targetHeight, height), targetHeight)
                            }
                            val formatPixels = width * height
                            // Continuing that example, 1280 is below (1920*0.98).toInt() = 1881,
                            // so 1280x720 does not qualify. A 1920x1080 format passes (1920 ≥
                            // 1881, 1080 ≥ 1058) and sets the budget to 2073600, unless a smaller
                            // qualifying format appears later.
                            if ((width >= (adjustedDimensions.x * 0.98f).toInt()) &&
                                (height >= (adjustedDimensions.y * 0.98f).toInt()) &&
                                formatPixels < preferredMaxPixels
                            ) {
                                preferredMaxPixels = formatPixels
                            }
                        }
                    }
                }
                val trackScores = ImmutableLists.builder()
                for (trackIndex in 0 until trackGroups.length) {
                    val format = trackGroups.formats[trackIndex]
                    // A -1 dimension means unknown. Such a track gets -1 pixels and is marked as
                    // not avoiding truncation whenever a budget exists.
                    val maybeTruncated = if ((format.width == -1) || (format.height == -1)) -1 else (format.width * format.height)
                    val avoidsTruncation = (preferredMaxPixels == Int.MAX_VALUE) ||
                        (maybeTruncated != -1 && maybeTruncated <= preferredMaxPixels)
                    trackScores.add(
                        TrackSelectionCandidate(
                            index,
                            trackGroups,
                            trackIndex,
                            config,
                            tracks[trackIndex],
                            rendererIndex,
                            avoidsTruncation,
                        ),
                    )
                }
                // Candidates come out in track order, one per track in the group, each with the
                // flag computed against the shared budget.
                return trackScores.build()
            }
            else -> {
                val config = first as VideoSelectionParams
                val preferredMimeType = second as String?
                val trackScores = ImmutableLists.builder()
                for (i in 0 until trackGroups.length) {
                    trackScores.add(
                        PreferredTrackCandidate(
                            index,
                            trackGroups,
                            i,
                            config,
                            tracks[i],
                            preferredMimeType,
                        ),
                    )
                }
                return trackScores.build()
            }
        }
    }

    // Обрабатывает ответ realtime-подключения Remote Config и решает, нужно ли переподключаться.
    private fun processFetchResponse(task: Task<*>): Task<Void?> {
        // first must be the fetcher and second the task that produces its HttpURLConnection.
        val fetcher = first as RemoteConfigFetcher
        val connectionTask = second as Task<*>

        // The clock is captured once, and cleanup uses it to stamp the backoff.
        val clock = fetcher.clock
        var tryAgain = true
        var inputStream: InputStream? = null
        var errorStream: InputStream? = null
        var httpResponseCode: Int? = null

        // Runs on every exit path, after the response code is known or left null. It closes the
        // streams, clears the active flag under the fetcher's lock, and then decides between
        // reconnecting and reporting a failure.
        fun cleanup() {
            val code = httpResponseCode
            fetcher.closeStreams(inputStream, errorStream)
            synchronized(fetcher) {
                fetcher.isConnectionActive = false
            }
            // Retrying stops when the fetcher is paused, or when a status code exists and
            // isRetryableStatus rejects it. A null code, from a failed connection, keeps tryAgain
            // true unless the fetcher is paused.
            if (fetcher.isPaused || (code != null && !RemoteConfigFetcher.isRetryableStatus(code))) {
                tryAgain = false
            }
            if (tryAgain) {
                // Only retried attempts advance the backoff.
                fetcher.updateBackoff(Date(clock.currentTimeMillis()))
            }
            // A 200 reconnects even when tryAgain is false, for example while paused. Otherwise a
            // known code that is not retried produces a server exception, and a paused fetcher
            // with no code does neither.
            if (tryAgain || code == 200) {
                fetcher.retryConnection()
            } else if (code != null) {
                val status: Int = code
                val httpStatusString = String.format(
                    "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                    status,
                )
                // For 403 the message is read from the connection's error stream, so
                // fetcher.connection must still be set here. For this reason it is cleared only
                // after cleanup returns.
                val throwableString = if (status == 403) {
                    RemoteConfigFetcher.readErrorMessage(fetcher.connection.errorStream)
                } else {
                    httpStatusString
                }
                val exception = FirebaseRemoteConfigServerException(
                    status,
                    throwableString,
                    0,
                )

                fetcher.notifyFailure(exception)
            }
        }

        // The inner try turns an IOException into a logged retry. The outer try catches anything
        // else so that cleanup still runs before the throwable is rethrown.
        try {
            try {
                // Verifies that getting the Http URL Connection was successful and throws an exception if it
                // failed.
                if (!connectionTask.isSuccessful) {
                    // A failed connection task becomes an IOException that wraps its cause, so it
                    // follows the same retry path as network errors.
                    throw IOException(connectionTask.exception)
                }
                fetcher.connection = connectionTask.result as HttpURLConnection
                inputStream = fetcher.connection.inputStream
                errorStream = fetcher.connection.errorStream
                // responseCode is read last. If any of these reads throws IOException,
                // httpResponseCode stays null and cleanup treats the attempt as retryable.
                httpResponseCode = fetcher.connection.responseCode

                // On 200 the retry budget resets to 8, the stored backoff is cleared, and
                // auto-fetch is started on the same connection and listened to, all before cleanup
                // runs.
                if (httpResponseCode == 200) {
                    synchronized(fetcher) {
                        fetcher.retriesRemaining = 8
                    }
                    fetcher.storage.setBackoff(0, ConfigStorage.NO_BACKOFF_TIME)
                    fetcher.autoFetch = fetcher.startAutoFetch(fetcher.connection)
                    fetcher.autoFetch.listen()
                }
            } catch (ex: IOException) {
                // While paused, the retry budget is reset instead of logging. Cleanup then skips
                // reconnecting unless the code was 200.
                if (fetcher.isPaused) {
                    synchronized(fetcher) {
                        fetcher.retriesRemaining = 8
                    }
                } else {
                    Log.d(
                        "FirebaseRemoteConfig",
                        "Exception connecting to real-time RC backend." +
                            " Retrying the connection...",
                        ex,
                    )
                }
            }
        } catch (t: Throwable) {
            cleanup()
            throw t
        }
        cleanup()
        // Both references are dropped only after cleanup, so the next attempt does not start with
        // this connection or auto-fetch.
        fetcher.connection = null
        fetcher.autoFetch = null

        // Always completes successfully with null. Failures surface through notifyFailure, not
        // through this task.
        return Tasks.forResult(null)
    }

    fun evaluateExpression(expression: String): Any? {
        // Evaluates through the runtime provider in first, with the error collector from second;
        // the expression string is passed unchanged.
        return ExpressionsRuntimeProvider.a(first as ExpressionsRuntimeProvider, second as ErrorCollector, expression)
    }

    override fun create(container: ComponentContainer): Any? {
        // Kind 1 builds a UserAgentInfo from a value derived from the Context. Every other kind
        // creates the component through a traced factory.
        when (kind) {
            1 -> {
                val name = first as String?
                val source = second as androidx.media3.extractor.ts.a_2
                val context = container.get(Context::class.java) as Context
                // The branch follows source.b: 3 and 4 give the target and minimum SDK versions as
                // strings, 5 gives a device form label, and anything else gives the installer
                // package. A missing applicationInfo gives an empty string.
                val version: String = when (source.b) {
                    3 -> {
                        val applicationInfo = context.applicationInfo
                        if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
                    }
                    4 -> {
                        val applicationInfo = context.applicationInfo
                        if (applicationInfo != null) applicationInfo.minSdkVersion.toString() else ""
                    }
                    5 -> {
                        val sdkInt = Build.VERSION.SDK_INT
                        // Checks run in order, so a device that reports several features gets the
                        // first match: tv, then watch, then auto, then embedded, which is checked
                        // only on API 26 and above. No match gives an empty string.
                        if (context.packageManager.hasSystemFeature("android.hardware.type.television")) {
                            "tv"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                            "watch"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                            "auto"
                        } else if (sdkInt >= 26 &&
                            context.packageManager.hasSystemFeature("android.hardware.type.embedded")
                        ) {
                            "embedded"
                        } else {
                            ""
                        }
                    }
                    else -> {
                        val installerPackageName = context.packageManager
                            .getInstallerPackageName(context.packageName)
                        // A null installer name yields an empty string instead of calling
                        // FirebaseCommonRegistrar.a.
                        if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
                    }
                }
                return UserAgentInfo(name, version)
            }
            else -> {
                val name = first as String?
                val traced = second as TracedTask
                // The finally block closes the section even when the factory throws, so
                // beginSection and endSection stay paired.
                try {
                    Trace.beginSection(name)
                    return traced.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    override fun then(result: Any?): Task<Any?> {
        // Ignores its input. The ConfigResult from second is cached as a completed task under the
        // holder's lock, and a separate completed task with the same value is returned.
        val holder = first as TaskHolder
        val config = second as ConfigResult?
        synchronized(holder) {
            holder.cachedTask = Tasks.forResult(config)
        }
        return Tasks.forResult<Any?>(config)
    }

    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            // Kind 3 starts a fetch from the incoming task with 0L, passing the optional map from
            // second.
            3 -> {
                val client = first as RemoteConfigFetchClient
                val config = second as HashMap<String, String>?
                return client.fetch(task, 0L, config)
            }
            // Kind 4 records the outcome in preferences under the storage lock. A success writes
            // status -1 plus the time from second; throttling writes 2, and any other failure
            // writes 1.
            4 -> {
                val client = first as RemoteConfigFetchClient
                val date = second as Date
                if (task.isSuccessful) {
                    val storage = client.storage
                    synchronized(storage.lock) {
                        storage.prefs.edit().putInt("last_fetch_status", -1)
                            .putLong("last_fetch_time_in_millis", date.time).apply()
                    }
                } else {
                    val exception = task.exception
                    // A failed task with no exception leaves the stored status unchanged.
                    if (exception != null) {
                        if (exception is FirebaseRemoteConfigFetchThrottledException) {
                            val storage = client.storage
                            synchronized(storage.lock) {
                                storage.prefs.edit().putInt("last_fetch_status", 2).apply()
                            }
                        } else {
                            val storage = client.storage
                            synchronized(storage.lock) {
                                storage.prefs.edit().putInt("last_fetch_status", 1).apply()
                            }
                        }
                    }
                }
                // The original task is returned, so later steps still see its result or failure.
                return task
            }
            5 -> {
                return processFetchResponse(task)
            }
            else -> {
                // Any other kind removes the entry keyed by second from the registry's map, under
                // the registry's lock, and passes the task through.
                val registry = first as com.google.firebase.messaging.i
                val component = second as String?
                synchronized(registry) {
                    (registry.b as ArrayMap<Any?, Any?>).remove(component)
                    return task
                }
            }
        }
    }

    override fun onActivityResult(result: Any?) {
        // first is the login host and second the holder of the pending launcher. result must be a
        // Pair whose first is a numeric result code and whose second is an optional Intent.
        val loginFacebookDialog = first as FacebookLoginHost
        val context = second as ActivityLauncherHolder
        val pair = result as Pair<*, *>
        val callbackManager = loginFacebookDialog.callbackManager as com.facebook.i
        val requestCode = com.appsflyer.internal.i.a(1)
        val resultCode = (pair.first as Number).toInt()
        val data = pair.second as Intent?
        (callbackManager as com.facebook.internal.i).a(requestCode, resultCode, data)
        // The launcher is handled only after the result reaches the callback manager. A null
        // launcher is skipped, and the holder's reference is cleared either way.
        val launcher = context.launcher as `ActivityResultRegistry$register$3`?
        launcher?.b()
        context.launcher = null
    }

    override fun onComplete(file: File) {
        // Hands the downloaded file to the task handler together with the model from second.
        ModelManager.TaskHandler.Companion.a(first as ModelManager.TaskHandler, second as Model, file)
    }

    override fun onSdkInitialized(initialInjectionSdkConfiguration: AppLovinSdkConfiguration) {
        // Passes the SDK configuration on with the ad manager and listener from the payloads,
        // either of which may be null.
        MaxUnityAdManager.o(
            first as MaxUnityAdManager?,
            second as MaxUnityAdManager.Listener?,
            initialInjectionSdkConfiguration,
        )
    }

    override fun onShake() {
        // On a shake, forwards the two payloads, with second required to be a non-null String.
        CodelessManager.b(first as y_2, second as String)
    }

    override fun onSuccess(result: Any?) {
        // On success the result must be a ReviewInfo, which is passed on with the activity from
        // second.
        SdkHelper.launchReviewFlow(first as b_2, second as Activity, result as ReviewInfo)
    }

    override fun onUnityAdsTokenReady(p0: String?) {
        // The token may be null and is forwarded together with the adapter and listener payloads.
        UnityAdsMediationAdapter.a(first as UnityAdsMediationAdapter?, second as MaxSignalCollectionListener?, p0)
    }

    override fun onUserEarnedReward(p0: RewardItem) {
        // The reward item is forwarded together with the adapter and the optional String from
        // second.
        GoogleMediationAdapter.a(first as GoogleMediationAdapter?, second as String?, p0)
    }

    /**
     * Fires on completion whether the task succeeded or failed, passing only the Intent from
     * second.
     */
    override fun onComplete(task: Task<Any?>) {
        (first as h).a(second as Intent?)
    }
}

/*
 * Routes many unrelated callback interfaces through one class, where the integer kind fixed at
 * construction decides which branch each overridden method runs. fromBundle rebuilds track groups,
 * ad playback state, ad groups or caption cues from keyed Bundle entries, with defaults for
 * missing keys. create builds registrar components or an activity launcher from a dependency
 * container. c(enabled) installs a crash handler and uploads crash-shield reports, uploads stored
 * error reports, or starts a periodic report sender. Instances hold nothing but kind; shared state
 * lives in static holders such as UncaughtCrashHandler, CrashShieldState, CrashGuard and
 * ReportSender, guarded by locks or an atomic flag.
 */
package app.handlers

import ads.AdGroupInfo

import app.click.ClickHandler

import collect.ImmutableArrayList

import components.ComponentKey
import components.TracedComponent

import crash.UncaughtCrashHandler

import di.DependencyContainer

import errors.ErrorReport

import events.EventSink

import graph.GraphRequests

import guard.CrashGuard

import instrument.CrashFileFilter
import instrument.CrashReportCallback
import instrument.CrashReportStore
import instrument.CrashShieldState

import media.BundleCreator
import media.BundleSerializable
import media.VideoFormat

import platform.ActivityLauncher
import platform.ActivityLauncherHolder
import platform.UserAgentInfo

import reporting.ErrorReportComparator
import reporting.ReportSender
import reporting.ReportSenderTask

import reports.CrashReportParser

import requests.RequestHolder

import results.ResultPayload

import sessions.SessionEventEncoder
import sessions.SessionRecord

import source.MediaTrackGroup
import source.QueueHolder
import source.TrackGroupArrayBundle

import text.CaptionCue

import transport.Callback

import util.BundleLists

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Layout
import android.util.Log

import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData

import com.facebook.FacebookSdk
import com.facebook.internal.N_2
import com.facebook.internal.k_2
import com.facebook.internal.s_2
import com.facebook.internal.u_2
import com.facebook.internal.w_2
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import com.yandex.div.core.Div2ImageStubProvider
import com.yandex.div.core.DivPreloader
import com.yandex.div.core.downloader.DivDownloader

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// One instance serves one callback; the kind picks which.
class DispatchingHandler(@JvmField val kind: Int) : Callback, TracedComponent, ClickHandler, s_2, BundleCreator, SuccessContinuation<ResultPayload, Void>, Div2ImageStubProvider, DivPreloader.Callback, DivDownloader, EventSink, ListenerSet.Event<AnalyticsListener> {

    // The captured arguments are not kept; only the kind is.
    constructor(code: Int, timestamp: Long, eventTime: AnalyticsListener.EventTime) : this(28)

    /**
     * The event time and timestamp are dropped; the instance runs with kind 27, which invoke
     * checks for.
     */
    constructor(eventTime: AnalyticsListener.EventTime, timestamp: Long) : this(27)

    /**
     * All three arguments are dropped; kind 29 has no case of its own in invoke, so it takes the
     * else branch there.
     */
    constructor(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) : this(29)

    /**
     * owner is ignored, so two handlers built with different owners but the same kind behave
     * identically.
     */
    constructor(owner: Any?, kind: Int) : this(kind)

    /**
     * Kind 1 returns the input unchanged, only checked by the cast, and every other kind treats it
     * as a SessionRecord; input of the wrong type throws ClassCastException.
     */
    override fun apply(input: Any?): Any {
        when (kind) {
            1 -> return input as RequestHolder
            else -> {
                val sessionEvent = input as SessionRecord
                val msg = SessionEventEncoder.encoder.encode(sessionEvent)
                // The logged event type is fixed text and is not read from sessionEvent.
                Log.d("FirebaseSessions", "Session Event Type: SESSION_START")
                // The encoder's string output is turned into UTF-8 bytes, so non-ASCII characters
                // take more than one byte each.
                return msg.toByteArray(Charsets.UTF_8)
            }
        }
    }

    override fun accept(value: Any?) {
        val queue = (value as QueueHolder).queue
        queue.javaClass
    }

    /**
     * Completes at once with a null result and ignores the incoming payload, so a chained task
     * goes on without waiting on further work.
     */
    override fun then(result: ResultPayload?): Task<Void> {
        return Tasks.forResult(null)
    }

    override fun finish(hasErrors: Boolean) {
        DivPreloader.a(hasErrors)
    }

    /**
     * Kinds 12, 13, 15 and 16 rebuild media objects, and every other kind rebuilds a caption cue;
     * each branch replaces missing keys with defaults instead of failing.
     */
    override fun fromBundle(bundle: Bundle): BundleSerializable {
        when (kind) {
            12 -> {
                // A missing formats list gives a group with no formats rather than a null error.
                val formatsBundle = bundle.getParcelableArrayList<Bundle>(MediaTrackGroup.KEY_FORMATS)
                val formats = if (formatsBundle == null) {
                    ImmutableArrayList.EMPTY
                } else {
                    BundleLists.fromBundleList(VideoFormat.CREATOR, formatsBundle)
                }
                // A missing id falls back to the given default, so the constructor never receives
                // null here.
                val adaptiveSupportStr = bundle.getString(MediaTrackGroup.KEY_ID, "")
                return MediaTrackGroup(
                    adaptiveSupportStr,
                    formats.toTypedArray()
                )
            }
            13 -> {
                val trackGroupsBundle = bundle.getParcelableArrayList<Bundle>(TrackGroupArrayBundle.KEY_TRACK_GROUPS)
                // Without a stored track group list the no-argument constructor is used; otherwise
                // each entry is restored through MediaTrackGroup.CREATOR in stored order.
                return if (trackGroupsBundle == null) {
                    TrackGroupArrayBundle()
                } else {
                    val trackGroups = BundleLists.fromBundleList(MediaTrackGroup.CREATOR, trackGroupsBundle)
                    TrackGroupArrayBundle(trackGroups.toTypedArray())
                }
            }
            15 -> {
                val adGroupBundleList = bundle.getParcelableArrayList<Bundle>(AdPlaybackState.j)
                val adGroups = if (adGroupBundleList == null) {
                    arrayOf<AdGroupInfo>()
                } else {
                    // Each bundle is restored by index through AdGroupInfo.CREATOR, so the array
                    // keeps the stored order; the cast throws if the creator returns some other
                    // type.
                    Array(adGroupBundleList.size) { i ->
                        AdGroupInfo.CREATOR.fromBundle(
                            adGroupBundleList[i]
                        ) as AdGroupInfo
                    }
                }
                // Missing keys take the defaults given here: 0 for this long and the count below,
                // and the large negative constant for the duration.
                val adGroupTimesUs = bundle.getLong(AdPlaybackState.k, 0L)
                val contentDurationUs = bundle.getLong(AdPlaybackState.l, -9223372036854775807L)
                val removedAdGroupCount = bundle.getInt(AdPlaybackState.m, 0)
                return AdPlaybackState(
                    null,
                    adGroups,
                    adGroupTimesUs,
                    contentDurationUs,
                    removedAdGroupCount
                )
            }
            16 -> {
                // For missing keys getLong and getInt give 0 and getBoolean gives false, so absent
                // fields become zeros rather than errors.
                val timeUs = bundle.getLong(AdGroupInfo.KEY_TIME_US)
                val count = bundle.getInt(AdGroupInfo.KEY_COUNT)
                val type = bundle.getInt(AdGroupInfo.KEY_TYPE)
                val uriList = bundle.getParcelableArrayList<Uri>(AdGroupInfo.KEY_URIS)
                // Absent arrays become empty arrays so the constructor gets non-null values; a
                // missing URI list likewise becomes an empty Uri array.
                val states = bundle.getIntArray(AdGroupInfo.KEY_STATES) ?: IntArray(0)
                val durationsUs = bundle.getLongArray(AdGroupInfo.KEY_DURATIONS_US) ?: LongArray(0)
                val contentResumeOffsetUs = bundle.getLong(AdGroupInfo.KEY_CONTENT_RESUME_OFFSET_US)
                val isServerSideInserted = bundle.getBoolean(AdGroupInfo.KEY_IS_SERVER_SIDE_INSERTED)
                // The constructor takes states before the URIs, not in the order they were read;
                // keep that order when editing.
                return AdGroupInfo(
                    timeUs,
                    count,
                    type,
                    states,
                    uriList?.toTypedArray() ?: arrayOf<Uri>(),
                    durationsUs,
                    contentResumeOffsetUs,
                    isServerSideInserted
                )
            }
            else -> {
                // Absent numeric fields are marked with -Float.MAX_VALUE or Int.MIN_VALUE, which
                // lets the cue tell "not stored" apart from real values such as 0.
                val text = bundle.getCharSequence(CaptionCue.KEY_TEXT)
                val textAlignment = bundle.getSerializable(CaptionCue.KEY_TEXT_ALIGNMENT) as Layout.Alignment?
                val multiRowAlignment = bundle.getSerializable(CaptionCue.KEY_MULTI_ROW_ALIGNMENT) as Layout.Alignment?
                val bitmap = bundle.getParcelable<Bitmap>(CaptionCue.KEY_BITMAP)
                var line = -Float.MAX_VALUE
                var lineType = Int.MIN_VALUE
                // Line and line type are read only as a pair: if the bundle has the line but not
                // its type, both keep their sentinels.
                if (bundle.containsKey(CaptionCue.KEY_LINE) && bundle.containsKey(CaptionCue.KEY_LINE_TYPE)) {
                    line = bundle.getFloat(CaptionCue.KEY_LINE)
                    lineType = bundle.getInt(CaptionCue.KEY_LINE_TYPE)
                }
                // The anchors and position below are independent, each falling back to its own
                // sentinel when its key is missing.
                val lineAnchor = if (bundle.containsKey(CaptionCue.KEY_LINE_ANCHOR)) {
                    bundle.getInt(CaptionCue.KEY_LINE_ANCHOR)
                } else {
                    Int.MIN_VALUE
                }
                val position = if (bundle.containsKey(CaptionCue.KEY_POSITION)) {
                    bundle.getFloat(CaptionCue.KEY_POSITION)
                } else {
                    -Float.MAX_VALUE
                }
                val positionAnchor = if (bundle.containsKey(CaptionCue.KEY_POSITION_ANCHOR)) {
                    bundle.getInt(CaptionCue.KEY_POSITION_ANCHOR)
                } else {
                    Int.MIN_VALUE
                }
                var textSize = -Float.MAX_VALUE
                var textSizeType = Int.MIN_VALUE
                // Text size and its type follow the same pair rule as line, e.g. a stored size
                // with no type stays at -Float.MAX_VALUE.
                if (bundle.containsKey(CaptionCue.KEY_TEXT_SIZE) && bundle.containsKey(CaptionCue.KEY_TEXT_SIZE_TYPE)) {
                    textSize = bundle.getFloat(CaptionCue.KEY_TEXT_SIZE)
                    textSizeType = bundle.getInt(CaptionCue.KEY_TEXT_SIZE_TYPE)
                }
                val size = if (bundle.containsKey(CaptionCue.KEY_SIZE)) {
                    bundle.getFloat(CaptionCue.KEY_SIZE)
                } else {
                    -Float.MAX_VALUE
                }
                val bitmapHeight = if (bundle.containsKey(CaptionCue.KEY_BITMAP_HEIGHT)) {
                    bundle.getFloat(CaptionCue.KEY_BITMAP_HEIGHT)
                } else {
                    -Float.MAX_VALUE
                }
                // The presence check is kept in a variable because it decides both the color value
                // and the set flag below.
                val hasWindowColor = bundle.containsKey(CaptionCue.KEY_WINDOW_COLOR)
                val windowColor = if (hasWindowColor) {
                    bundle.getInt(CaptionCue.KEY_WINDOW_COLOR)
                } else {
                    -16777216
                }
                // The window color counts as set only when it was stored and flagged as set.
                val windowColorSet = bundle.getBoolean(CaptionCue.KEY_WINDOW_COLOR_SET, false) && hasWindowColor
                val verticalType = if (bundle.containsKey(CaptionCue.KEY_VERTICAL_TYPE)) {
                    bundle.getInt(CaptionCue.KEY_VERTICAL_TYPE)
                } else {
                    Int.MIN_VALUE
                }
                // Shear falls back to 0.0f rather than a sentinel, so an unstored shear is the
                // same as a stored zero.
                val shearDegrees = if (bundle.containsKey(CaptionCue.KEY_SHEAR_DEGREES)) {
                    bundle.getFloat(CaptionCue.KEY_SHEAR_DEGREES)
                } else {
                    0.0f
                }
                // Argument order differs from reading order: textSizeType comes before textSize
                // and windowColorSet before windowColor, so swapping them would still compile but
                // mix up values.
                return CaptionCue(
                    text,
                    textAlignment,
                    multiRowAlignment,
                    bitmap,
                    line,
                    lineType,
                    lineAnchor,
                    position,
                    positionAnchor,
                    textSizeType,
                    textSize,
                    size,
                    bitmapHeight,
                    windowColorSet,
                    windowColor,
                    verticalType,
                    shearDegrees
                )
            }
        }
    }

    /**
     * In every kind nothing happens when enabled is false.
     */
    override fun c(enabled: Boolean) {
        when (kind) {
            8 -> {
                if (enabled) {
                    // The lock makes the check and install of UncaughtCrashHandler.instance
                    // atomic, so two threads cannot both install a handler.
                    synchronized(UncaughtCrashHandler.lock) {
                        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                            GraphRequests.sendCrashReports()
                        }
                        if (UncaughtCrashHandler.instance != null) {
                            Log.w("Q.a", "Already enabled!")
                        } else {
                            // The current default handler is given to the new one before it takes
                            // the default slot; a second call only logs a warning.
                            val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                            UncaughtCrashHandler.instance = UncaughtCrashHandler(defaultExceptionHandler)
                            Thread.setDefaultUncaughtExceptionHandler(UncaughtCrashHandler.instance)
                        }
                    }
                    // Everything in this block depends on w_2.b returning true for
                    // u_2.CrashShield.
                    if (w_2.b(u_2.CrashShield)) {
                        CrashShieldState.enabled = true
                        if (FacebookSdk.getAutoLogAppEventsEnabled() && !N_2.x()) {
                            val dir = CrashReportStore.reportDir()
                            // A missing directory or a null listFiles result gives an empty array,
                            // so the loop below simply runs zero times.
                            val filteredErrorReportFiles = dir?.listFiles(CrashFileFilter(2)) ?: arrayOf<File>()
                            ArrayList<Any?>().apply {
                                filteredErrorReportFiles.forEach { file ->
                                    val error = CrashReportParser.parse(file)
                                    // Invalid parsed reports are skipped and never sent.
                                    if (error.isValid()) {
                                        val params = JSONObject()
                                        try {
                                            params.put("crash_shield", error.toString())
                                            // The path is the application id followed by
                                            // "/instruments", e.g. id 123 gives "123/instruments".
                                            val url = String.format(
                                                "%s/instruments",
                                                FacebookSdk.getApplicationId()
                                            )
                                            // Each request carries its own CrashReportCallback
                                            // with mode 0, bound to the report it sends.
                                            this.add(
                                                GraphRequests.newPostRequest(
                                                    null,
                                                    url,
                                                    params,
                                                    CrashReportCallback(error, 0)
                                                )
                                            )
                                        } catch (e: JSONException) {
                                            // a report that cannot be encoded is skipped
                                        }
                                    }
                                }
                                // Requests are run only when at least one report was valid; they
                                // are passed together to com.facebook.w_2 and the result run on
                                // the executor from FacebookSdk.
                                if (isNotEmpty()) {
                                    val request = com.facebook.w_2(this)
                                    k_2.j(request)
                                    com.facebook.v(request).executeOnExecutor(FacebookSdk.getExecutor())
                                }
                            }
                        }
                        // CrashGuard is switched on only inside the crash-shield branch, after any
                        // upload has been queued.
                        CrashGuard.enabled = true
                    }
                    w_2.b(u_2.ThreadCheck)
                }
            }
            9 -> {
                // Uploading needs auto-logging on and N_2.x() false, besides enabled.
                if (enabled && FacebookSdk.getAutoLogAppEventsEnabled() && !N_2.x()) {
                    val reportDir = CrashReportStore.reportDir()
                    val errorReportFiles: Array<File> = if (reportDir == null) {
                        arrayOf()
                    } else {
                        reportDir.listFiles(CrashFileFilter(3))
                    }
                    ArrayList<ErrorReport>().apply {
                        errorReportFiles.forEach { f ->
                            val report = ErrorReport()
                            // The file name is kept on the report so it can still be identified
                            // after the JSON is parsed.
                            val fileName = f.name
                            report.filename = fileName
                            // If readReport returns null, timestamp and message stay unset and the
                            // check below drops the report.
                            CrashReportStore.readReport(fileName)?.let { json ->
                                report.timestamp = json.optLong("timestamp", 0L)
                                report.errorMessage = json.optString("error_message", null)
                            }
                            if (report.errorMessage != null && report.timestamp != null) {
                                this.add(report)
                            }
                        }
                        // Sorting comes before the cap so that the comparator decides which
                        // reports make it into the first 1000.
                        this.sortWith(ErrorReportComparator(3))
                        val jsonArray = JSONArray()
                        for (index in 0 until this.size) {
                            // At most 1000 reports are sent, e.g. 1500 valid reports send indexes
                            // 0 to 999 and drop the rest.
                            if (index >= 1000) break
                            jsonArray.put(this.get(index) as Any)
                        }
                        // The callback gets the full sorted list, including any entries past the
                        // cap.
                        CrashReportStore.sendReports(
                            "error_reports",
                            jsonArray,
                            CrashReportCallback(this, 1)
                        )
                    }
                }
            }
            else -> {
                if (enabled) {
                    // Locking on ReportSender's class and the getAndSet flag together make the
                    // start run at most once; later calls find the flag true and do nothing.
                    synchronized(ReportSender::class.java) {
                        // The whole start is skipped while CrashGuard reports ReportSender as
                        // crashing.
                        if (!CrashGuard.isCrashing(ReportSender::class.java)) {
                            // failures are handed to the crash guard instead of being thrown
                            try {
                                if (!ReportSender.started.getAndSet(true)) {
                                    if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                                        ReportSender.sendReports()
                                    }
                                    if (!CrashGuard.isCrashing(ReportSenderTask::class.java)) {
                                        try {
                                            // The first run starts at once and later runs follow
                                            // 500 ms after each previous one ends, so slow runs
                                            // never overlap.
                                            ReportSenderTask.scheduler.scheduleWithFixedDelay(
                                                ReportSenderTask.task,
                                                0L,
                                                500L,
                                                TimeUnit.MILLISECONDS
                                            )
                                        } catch (e: Throwable) {
                                            // Scheduling failures are handed to CrashGuard under
                                            // the task class, so the outer catch does not see them
                                            // and the started flag stays set.
                                            CrashGuard.handleThrowable(ReportSenderTask::class.java, e)
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                // Any other failure is recorded against ReportSender instead of
                                // reaching the caller; the flag has already been set, so no retry
                                // happens on a later call.
                                CrashGuard.handleThrowable(ReportSender::class.java, e)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun invoke(listener: AnalyticsListener) {
        when (kind) {
            26 -> listener.javaClass
            27 -> listener.javaClass
            28 -> listener.javaClass
            else -> listener.javaClass
        }
    }

    /**
     * Kinds 2, 3, 4, 7 and 24 forward the container to registrar factories, kind 14 builds an
     * activity launcher, and any other kind uses FirebaseSessionsRegistrar.a.
     */
    override fun create(container: DependencyContainer): Any? {
        when (kind) {
            2 -> return TransportRegistrar.c(container)
            3 -> return TransportRegistrar.b(container)
            4 -> return TransportRegistrar.a(container)
            7 -> return FirebaseInstallationsRegistrar.a(container)
            14 -> {
                // Gathers the UserAgentInfo components the container provides under that key.
                val userAgentInfo = container.setOf(ComponentKey.of(UserAgentInfo::class.java))
                // Double-checked lazy creation: instance is read without the lock, then checked
                // again inside it, so two threads cannot create two ActivityLauncherHolder
                // objects.
                return ActivityLauncher(userAgentInfo, ActivityLauncherHolder.instance ?: synchronized(ActivityLauncherHolder::class.java) {
                    ActivityLauncherHolder.instance ?: ActivityLauncherHolder(0).also { ActivityLauncherHolder.instance = it }
                })
            }
            24 -> return FirebaseSessionsRegistrar.b(container)
            else -> return FirebaseSessionsRegistrar.a(container)
        }
    }
}

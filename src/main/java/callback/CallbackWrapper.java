/*
 * Adapts many unrelated library callback interfaces (Firebase components, Media3 and ExoPlayer 2
 * analytics listeners, datatransport critical sections, Remote Config task continuations, and ad
 * and app-event listeners) onto one small object that holds two captured values and an int
 * selector. Each callback casts first and second to the types that callback expects and forwards
 * them, with its own argument, to a method elsewhere. Methods with several branches (execute,
 * invoke(Object) and then(Task)) pick the branch from kind; the others ignore kind. The creator
 * must pair kind with matching runtime types in first and second, or the casts throw
 * ClassCastException when the callback fires.
 */
package callback;

import android.os.Trace;

import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.applovin.mediation.adapters.UnityAdsMediationAdapter;
import com.applovin.mediation.unity.MaxUnityAdManager;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.appevents.codeless.CodelessManager;
import com.facebook.appevents.codeless.ViewIndexingTrigger;
import com.facebook.internal.FetchedAppSettings;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigSharedPrefsClient;
import com.unity3d.ads.IUnityAdsTokenListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A single class implements all these interfaces, so one instance can be handed to whichever
 * registration point needs a callback. Only the interface method actually called decides how first
 * and second are read.
 */
public final class CallbackWrapper implements ComponentFactory,
        ListenerSet.Event,
        ListenerSet.IterationFinishedEvent,
        com.google.android.exoplayer2.util.ListenerSet.IterationFinishedEvent,
        com.google.android.exoplayer2.util.ListenerSet.Event,
        OnUserEarnedRewardListener,
        IUnityAdsTokenListener,
        Continuation,
        SuccessContinuation,
        AppLovinSdk.SdkInitializationListener,
        ViewIndexingTrigger.OnShakeListener, SynchronizationGuard.CriticalSection {

    /**
     * The first captured value. Its type depends on which callback runs and on kind: a String
     * trace name for create, an EventTime for the analytics invoke, an Uploader for execute.
     */
    public final Object first;
    /**
     * The value paired with first, usually the payload or target passed along with it. Null is
     * only safe where the branch that runs does not dereference it.
     */
    public final Object second;
    /**
     * Branch selector read by execute, invoke(Object) and then(Task). The other callbacks do not
     * read it.
     */
    public final int kind;

    /**
     * Keeps argument order: third goes into first and fourth into second.
     */
    public CallbackWrapper(final int kindOfWrapper, final Object third, final Object fourth) {
        this.kind = kindOfWrapper;
        this.first = third;
        this.second = fourth;
    }

    /**
     * Runs the component's factory (b on its f field) inside an Android trace section named by
     * first, so component construction shows up in system traces. The finally block ends the
     * section even if the factory throws, which keeps begin and end calls paired on this thread.
     */
    @Override
    public Object create(final ComponentContainer componentContainer) {
        final String n = (String) first;
        final Component<?> component = (Component<?>) second;

        try {
            Trace.beginSection(n);
            return component.f.b(componentContainer);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Media3 iteration-finished hook. It builds an Events object from the accumulated flag set
     * plus the collector's f field, then passes it with the player to the listener's u method.
     */
    @Override
    public void invoke(final Object object, final androidx.media3.common.FlagSet flagSet) {
        final androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector defaultAnalyticsCollector =
                (androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector) first;
        final androidx.media3.common.Player player = (androidx.media3.common.Player) second;
        ((androidx.media3.exoplayer.analytics.AnalyticsListener) object)
                .u(
                        player,
                        new androidx.media3.exoplayer.analytics.AnalyticsListener.Events(
                                flagSet, defaultAnalyticsCollector.f));
    }

    /**
     * ExoPlayer 2 counterpart of the Media3 hook above. It builds the Events the same way and
     * calls z on the listener.
     */
    @Override
    public void invoke(final Object listeners, final FlagSet flags) {
        final DefaultAnalyticsCollector defaultAnalyticsCollector =
                (DefaultAnalyticsCollector) first;
        final Player player = (Player) second;
        ((AnalyticsListener) listeners)
                .z(
                        player,
                        new AnalyticsListener.Events(
                                flags, defaultAnalyticsCollector.f));
    }

    /**
     * Body of a datatransport critical section, and it always returns null. Kind 15 hands the
     * iterable to C on the uploader's c field. Any other kind records dropped-event counts from a
     * map.
     */
    @Override
    public Object execute() {
        switch (kind) {
            case 15:
                final Uploader uploader = (Uploader) first;
                final Iterable persistedEventIterable = (Iterable) second;
                uploader.c.C(persistedEventIterable);
                return null;
            default:
                final Uploader u = (Uploader) first;
                final HashMap<String, Integer> map = (HashMap<String, Integer>) second;

                // Each count is widened to long and recorded under its key with reason
                // INVALID_PAYLOD. For example, the map {"a"=3, "b"=1} gives two calls: i(3L,
                // INVALID_PAYLOD, "a") and i(1L, INVALID_PAYLOD, "b"). An empty map records
                // nothing.
                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    ClientHealthMetricsStore clientHealthMetricsStore = u.i;
                    // Unboxing throws NullPointerException if a map value is null.
                    final long value = entry.getValue().intValue();
                    String key = entry.getKey();
                    clientHealthMetricsStore.i(value, LogEventDropped.Reason.INVALID_PAYLOD, key);
                }

                return null;
        }
    }

    /**
     * Per-listener dispatch for analytics events, with first always cast to an EventTime and
     * second to the event payload. Kinds 1 to 9 call Media3 AnalyticsListener methods, and 18 to
     * 25 call ExoPlayer 2 ones. Every kind not listed, including 10 to 17, reaches default, which
     * treats second as ExoPlayer 2 metadata.
     */
    @Override
    public void invoke(final Object listener) {
        switch (kind) {
            case 1:
                final androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime1 = (androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime) first;
                final Exception e = (Exception) second;
                ((androidx.media3.exoplayer.analytics.AnalyticsListener) listener).e(eventTime1, e);
                return;
            case 2:
                final androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime2 = (androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime) first;
                final PlaybackParameters playbackParameters = (PlaybackParameters) second;
                ((androidx.media3.exoplayer.analytics.AnalyticsListener) listener).k(eventTime2, playbackParameters);
                return;
            case 3:
                final androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime3 = (androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime) first;
                final Tracks tracks = (Tracks) second;
                ((androidx.media3.exoplayer.analytics.AnalyticsListener) listener).r(eventTime3, tracks);
                return;
            case 4:
                final androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime4 = (androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime) first;
                final MediaLoadData mediaLoadData = (MediaLoadData) second;
                ((androidx.media3.exoplayer.analytics.AnalyticsListener) listener).t(eventTime4, mediaLoadData);
                return;
            case 5:
                final androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime5 = (androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime) first;
                final DecoderCounters decoderCounters = (DecoderCounters) second;
                ((androidx.media3.exoplayer.analytics.AnalyticsListener) listener).C(eventTime5, decoderCounters);
                return;
            case 6:
                final androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime6 = (androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime) first;
                final Metadata metadata = (Metadata) second;
                ((androidx.media3.exoplayer.analytics.AnalyticsListener) listener).z(eventTime6, metadata);
                return;
            case 7:
                final androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime7 = (androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime) first;
                final PlaybackException playbackException = (PlaybackException) second;
                ((androidx.media3.exoplayer.analytics.AnalyticsListener) listener).B(eventTime7, playbackException);
                return;
            case 8:
                final androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime8 = (androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime) first;
                final VideoSize videoSize = (VideoSize) second;
                ((androidx.media3.exoplayer.analytics.AnalyticsListener) listener).s(eventTime8, videoSize);
                final int width = videoSize.a;
                return;
            case 9:
                final androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime9 = (androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime) first;
                // Second is passed through without a cast, so any object type reaches the
                // listener's x method.
                final Object o = second;
                ((androidx.media3.exoplayer.analytics.AnalyticsListener) listener).x(eventTime9, o);
                return;
            case 18:
                final AnalyticsListener.EventTime eventTime10 = (AnalyticsListener.EventTime) first;
                final com.google.android.exoplayer2.source.MediaLoadData mediaLoadData2 = (com.google.android.exoplayer2.source.MediaLoadData) second;
                ((AnalyticsListener) listener).r(eventTime10, mediaLoadData2);
                return;
            case 19:
                final AnalyticsListener.EventTime eventTime11 = (AnalyticsListener.EventTime) first;
                final Exception e2 = (Exception) second;
                ((AnalyticsListener) listener).w(eventTime11, e2);
                return;
            case 20:
                final AnalyticsListener.EventTime eventTime12 = (AnalyticsListener.EventTime) first;
                final com.google.android.exoplayer2.video.VideoSize videoSize1 = (com.google.android.exoplayer2.video.VideoSize) second;
                ((AnalyticsListener) listener).G(eventTime12, videoSize1);
                final int height = videoSize1.b;
                return;
            case 21:
                final AnalyticsListener.EventTime eventTime13 = (AnalyticsListener.EventTime) first;
                final com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters2 = (com.google.android.exoplayer2.decoder.DecoderCounters) second;
                ((AnalyticsListener) listener).j(eventTime13, decoderCounters2);
                return;
            case 22:
                final AnalyticsListener.EventTime eventTime14 = (AnalyticsListener.EventTime) first;
                // As with kind 9, second is forwarded uncast, here to the ExoPlayer 2 listener's p
                // method.
                final Object o2 = second;
                ((AnalyticsListener) listener).p(eventTime14, o2);
                return;
            case 23:
                final AnalyticsListener.EventTime eventTime15 = (AnalyticsListener.EventTime) first;
                final com.google.android.exoplayer2.PlaybackParameters playbackParameters1 = (com.google.android.exoplayer2.PlaybackParameters) second;
                ((AnalyticsListener) listener).E(eventTime15, playbackParameters1);
                return;
            case 24:
                final AnalyticsListener.EventTime eventTime16 = (AnalyticsListener.EventTime) first;
                final com.google.android.exoplayer2.PlaybackException playbackException1 = (com.google.android.exoplayer2.PlaybackException) second;
                ((AnalyticsListener) listener).l(eventTime16, playbackException1);
                return;
            case 25:
                final AnalyticsListener.EventTime eventTime17 = (AnalyticsListener.EventTime) first;
                final com.google.android.exoplayer2.Tracks tracks1 = (com.google.android.exoplayer2.Tracks) second;
                ((AnalyticsListener) listener).C(eventTime17, tracks1);
                return;
            // Reached by every unmatched kind. A kind created for another callback ends up here
            // and fails its cast if second is not ExoPlayer 2 Metadata.
            default:
                final AnalyticsListener.EventTime eventTime18 = (AnalyticsListener.EventTime) this.first;
                final com.google.android.exoplayer2.metadata.Metadata metadata1 = (com.google.android.exoplayer2.metadata.Metadata) this.second;
                ((AnalyticsListener) listener).d(eventTime18, metadata1);
        }
    }

    /**
     * Ad SDK initialization callback. It forwards the manager from first, the listener from second
     * and the received configuration to the static o method.
     */
    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
        final MaxUnityAdManager maxUnityAdManager = (MaxUnityAdManager) this.first;
        MaxUnityAdManager.o(maxUnityAdManager, (MaxUnityAdManager.Listener) this.second, configuration);
    }

    /**
     * Token-ready callback. It passes the adapter, the signal collection listener and the token
     * string to the static a method of the adapter class.
     */
    @Override
    public void onUnityAdsTokenReady(final String s) {
        final UnityAdsMediationAdapter adapter = (UnityAdsMediationAdapter) this.first;
        UnityAdsMediationAdapter.a(adapter, (MaxSignalCollectionListener) this.second, s);
    }

    /**
     * Here first holds the String and second the adapter, the reverse of the callbacks above. The
     * call reorders them to (adapter, string, reward).
     */
    @Override
    public void onUserEarnedReward(final RewardItem rewardItem) {
        final String s = (String) this.first;
        GoogleMediationAdapter.a((GoogleMediationAdapter) this.second, s, rewardItem);
    }

    /**
     * Success continuation after a Void task. The incoming result is ignored; the container
     * captured in second becomes the client's cached task c. The write happens while holding the
     * client's monitor. A new completed task with the same container is returned, so the next
     * stage in the chain receives the container.
     */
    @Override
    public Task then(final Object input) {
        final ConfigCacheClient configCacheClient = (ConfigCacheClient) this.first;
        final ConfigContainer configContainer = (ConfigContainer) this.second;
        final Void unused = (Void) input;
        final HashMap clientMap = ConfigCacheClient.d;

        synchronized (configCacheClient) {
            configCacheClient.c = Tasks.forResult(configContainer);
        }
        return Tasks.forResult(configContainer);
    }

    /**
     * Shake callback. It passes the settings from second and the String from first, so the stored
     * order is the reverse of the argument order.
     */
    @Override
    public void onShake() {
        CodelessManager.b((FetchedAppSettings) second, (String) first);
    }

    /**
     * Unlike the first constructor, this one stores componentKlass in second and autoAdd in first.
     * That matches create, which reads the String trace name from first and the Component from
     * second.
     */
    public CallbackWrapper(final int kindOfMethod, final Object componentKlass,
                    final String autoAdd) {
        this.kind = kindOfMethod;
        this.second = componentKlass;
        this.first = autoAdd;
    }

    /**
     * Stores tasksArray in first, M in second and kindOfMethod in kind. Duration is not kept in
     * any field.
     */
    public CallbackWrapper(final Object tasksArray,
                    final Object M, final long duration, final int kindOfMethod) {
        this.kind = kindOfMethod;
        this.first = tasksArray;
        this.second = M;
    }

    /**
     * Continuation on a fetch task. Kind 28 delegates to b on the fetch handler with 0L and the
     * parameter map, and returns whatever b returns. Every other kind records the fetch outcome in
     * shared preferences and returns the input task.
     */
    @Override
    public Object then(final Task input) {
        switch (kind) {
            case 28:

                final ConfigFetchHandler configFetchHandler = (ConfigFetchHandler) first;
                final HashMap<String, String> parameters = (HashMap<String, String>) second;
                final int[] handlerConstants = ConfigFetchHandler.k;
                return configFetchHandler.b(input, 0L, parameters);

            default:
                final ConfigFetchHandler configFetchHandler1 = (ConfigFetchHandler) this.first;

                final Date date = (Date) this.second;
                final int[] handlerConstants1 = ConfigFetchHandler.k;
                configFetchHandler1.getClass();

                // Success stores status -1 together with the fetch time taken from the captured
                // Date. For example, a Date of 1000 ms stores last_fetch_time_in_millis = 1000.
                if (input.isSuccessful()) {
                    final ConfigSharedPrefsClient h = configFetchHandler1.h;

                    // Writes are made while holding the lock object b of the preferences client,
                    // so they do not interleave with other code that holds the same lock. The
                    // editor's apply() commits to memory at once and persists in the background.
                    synchronized (h.b) {
                        h.a.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", date.getTime()).apply();
                    }

                } else {
                    // Failure is split by exception type. A throttling exception stores status 2,
                    // and any other non-null exception stores status 1. A failed task with a null
                    // exception leaves the stored status unchanged.
                    final Exception exception = input.getException();

                    if (exception != null) {
                        if (exception instanceof FirebaseRemoteConfigFetchThrottledException) {
                            final ConfigSharedPrefsClient h = configFetchHandler1.h;

                            synchronized (h.b) {
                                h.a.edit().putInt("last_fetch_status", 2).apply();
                            }

                        } else {
                            final ConfigSharedPrefsClient h2 = configFetchHandler1.h;

                            synchronized (h2.b) {
                                h2.a.edit().putInt("last_fetch_status", 1).apply();
                            }
                        }
                    }
                }

                // Returns the original task untouched, so later continuations see the same result
                // or exception. The bookkeeping above never changes the outcome.
                return input;
        }
    }
}

/*
 * Implements many unrelated callback interfaces in one class, where each instance pairs one target
 * object with an integer kind. The interface method a caller invokes casts the target to the type
 * that method expects. Where several kinds share a method, it switches on the kind, and any value
 * its cases don't list takes the default branch. Kind numbers only mean something within a method,
 * and methods without a switch ignore the kind. A target that doesn't match the invoked method
 * throws ClassCastException, so the constructor's pair must suit the interface the instance is
 * handed to.
 */
package androidx.media3.extractor.flac;

import android.view.Display;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Track;

import com.applovin.impl.i5;
import com.applovin.impl.sdk.ad.b;
import com.applovin.impl.sdk.ad.e;
import com.applovin.impl.sdk.c_2;
import com.applovin.impl.sdk.d;
import com.applovin.shadow.okhttp3.Call;
import com.applovin.shadow.okhttp3.EventListener;
import com.applovin.shadow.okhttp3.internal.Util;
import com.chartboost.sdk.impl.l_2;
import com.chartboost.sdk.impl.sk;
import com.chartboost.sdk.impl.v2;
import com.chartboost.sdk.view.FullscreenAdActivity;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.common.base.Function;
import com.google.common.graph.EndpointPair;
import com.google.common.graph.Network;
import com.google.common.graph.ValueGraph;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;
import com.dranelio.game.gpgs.GpgsHelper;
import com.unity3d.ads.adplayer.AndroidWebViewContainer;
import com.unity3d.services.core.webview.WebView;
import com.vungle.ads.internal.platform.AndroidPlatform;
import com.yandex.div.core.view2.divs.widgets.DivPagerView;
import com.yandex.div.internal.widget.indicator.PagerIndicatorView;

import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Callable;

// Shared callback class; the kind passed to the constructor selects the behaviour.
public final class a_2 implements BinarySearchSeeker.SeekTimestampConverter, Function, EventListener.Factory, androidx.arch.core.util.Function, com.applovin.impl.sdk.c_2.b, ImageRequest.Callback, SynchronizationGuard.CriticalSection, com.google.android.exoplayer2.extractor.BinarySearchSeeker.SeekTimestampConverter, VideoFrameReleaseHelper.DisplayHelper.Listener, AccessibilityViewCommand, Deferred.DeferredHandler, Continuation, ComponentFactory, SuccessContinuation, OnSuccessListener, OnApplyWindowInsetsListener, DivPagerView.OnItemsUpdatedCallback, sk.b {
    /**
     * Picks the branch in methods that switch on it; methods with no switch never read it.
     */
    public final int b_3;
    /**
     * Never reassigned; each callback casts it to its own expected type, so the same instance is
     * only usable through the interfaces that match this object.
     */
    public final Object c;


    /**
     * The target comes first and the kind second; neither is checked here, so a mismatch only
     * surfaces when a callback runs.
     */
    public a_2(Object target, int kind) {
        this.b_3 = kind;
        this.c = target;
    }

    @Override
    public void a() {
        // Ignores the kind and passes the target, cast to l_2, to FullscreenAdActivity.a.
        FullscreenAdActivity.a((l_2) c);
    }

    @Override
    public Object apply(Object o) {
        // Kinds 1 and 11 return the track unchanged once getClass has thrown for a null extractor
        // target, kinds 3 and 14 delegate, and every other kind reads from a ValueGraph target.
        switch (b_3) {
            case 1:
                // This branch uses the Media3 classes, and kind 11 does the same with the
                // ExoPlayer 2 classes.
                FragmentedMp4Extractor tempextractor = ((FragmentedMp4Extractor) c);
                Track track = (Track) o;
                tempextractor.getClass();
                return track;
            case 3:
                return b.M(((e) c), (i5) o);
            case 11:
                com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor extractor = (com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor) c;
                com.google.android.exoplayer2.extractor.mp4.Track atrack = (com.google.android.exoplayer2.extractor.mp4.Track) o;
                extractor.getClass(); // Null pointer check
                return atrack;
            case 14:
                return ((Network) c).l(o);
            default:
                ValueGraph tempgraph = (ValueGraph) c;
                EndpointPair pair = (EndpointPair) o;
                // Passes the pair's b and c fields to j; a null result throws NullPointerException
                // instead of being returned.
                Object me = tempgraph.j(pair.b, pair.c);
                Objects.requireNonNull(me); // Null pointer check
                return me;

        }
    }

    @Override
    public Object create(ComponentContainer container) {
        // Ignores the kind; the target must be a Qualified and goes with the container to
        // RemoteConfigRegistrar.a.
        return RemoteConfigRegistrar.a((Qualified)c, container);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        // Kinds 23 and 24 route to the two web view types, and any other kind assumes a
        // FullscreenAdActivity target.
        switch (this.b_3) {
            case 23:
                return AndroidWebViewContainer.b((AndroidWebViewContainer)this.c, v, windowInsets);
            case 24:
                return WebView.a((WebView)this.c, v, windowInsets);
            default:
                return FullscreenAdActivity.a((FullscreenAdActivity)this.c, v, windowInsets);
        }
    }

    @Override
    public EventListener create(Call call) {
        // Ignores the kind and builds the listener for each call from the stored EventListener
        // target and the call via Util.a.
        return Util.a((EventListener)this.c, call);
    }

    @Override
    public boolean d(View view) {
        BottomSheetDragHandleView handleView = (BottomSheetDragHandleView)this.c;
        int dragHandleConstant = BottomSheetDragHandleView.f;
        // When d is unset the sheet is left alone and false reports the command as not performed.
        if (!handleView.d) return false;
        BottomSheetBehavior behavior = handleView.b;
        boolean toggle = behavior.c;
        int stateNum = behavior.M;
        int destState;
        // Sheet states: 3 expanded, 4 collapsed, 6 half-expanded
        if (stateNum == 4) {
            // From collapsed, c false picks half-expanded 6 and c true picks expanded 3.
            destState = !toggle ? 6: 3;
        } else if (stateNum == 3) {
            // From expanded, c true picks collapsed 4 and c false picks half-expanded 6.
            destState = toggle ? 4 : 6;
        } else {
            // Any other state, such as 6, goes to 3 when e is set and to 4 otherwise.
            destState = handleView.e ? 3 : 4;
        }
        // Passes the chosen state to f and reports the command as performed.
        behavior.f(destState);
        return true;
    }

    @Override
    public void onCompleted(ImageResponse img) {
        // Ignores the kind and forwards the response with the target view to ProfilePictureView.a.
        ProfilePictureView.a((ProfilePictureView)this.c, img);
    }

    @Override
    public Object execute() {
        // Kinds 6 and 7 return the store call's result, kind 8 returns null after i.d(), and any
        // other kind walks a WorkInitializer's contexts and returns null.
        switch (this.b_3) {
            case 6:
                return ((ClientHealthMetricsStore) c).h();
            case 7:
                return ((EventStore) c).z();
            case 8:
                ((Uploader) c).i.d();
                return null;
            default:
                WorkInitializer varInitor = ((WorkInitializer)this.c);
                Iterator<TransportContext> iterator = varInitor.b.D().iterator();

                // Runs once per context returned by D(), passing each one to c.b with 1; an empty
                // collection makes no calls.
                while(iterator.hasNext()) {
                    TransportContext context = (TransportContext)iterator.next();
                    varInitor.c.b(context, 1);
                }

                return null;
        }
    }

    @Override
    public void handle(Provider provider) {
        int paramCnt = this.b_3;
        Logger logger = Logger.a;
        Object target = this.c;
        // Kind 16 logs first and then stores the provided native component in the proxy's b field;
        // any other kind registers the listener with the remote config interop first and logs
        // afterwards.
        switch (paramCnt) {
            case 16:
                CrashlyticsNativeComponentDeferredProxy deferredProxy = (CrashlyticsNativeComponentDeferredProxy)target;
                NativeSessionFileProvider missingProvider = CrashlyticsNativeComponentDeferredProxy.c;
                logger.b("Crashlytics native component now available.", (Throwable)null);
                deferredProxy.b.set((CrashlyticsNativeComponent)provider.get());
                break;
            default:
                CrashlyticsRemoteConfigListener configCallbackHandler = (CrashlyticsRemoteConfigListener)target;
                ((FirebaseRemoteConfigInterop)provider.get()).a(configCallbackHandler);
                logger.b("Registering RemoteConfig Rollouts subscriber", (Throwable)null);
        }
    }

    @Override
    public void onDefaultDisplayChanged(Display display) {
        VideoFrameReleaseHelper helper = (VideoFrameReleaseHelper) c;
        // Throws NullPointerException for a null target before either field is written.
        helper.getClass();
        if (display != null) {
            // At 60 Hz, k is 1E9 / 60 truncated to 16,666,666 ns and l is 16,666,666 * 80 / 100 =
            // 13,333,332, so l stays at 80 percent of k.
            helper.k = (long) (1E09 / display.getRefreshRate());
            helper.l = helper.k * 80L / 100L;
        } else {
            Log.g("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            // Both fields get Long.MIN_VALUE + 1 as a marker when no display is available.
            helper.k = -9223372036854775807L;
            helper.l = -9223372036854775807L;
        }
    }

    @Override
    public void onItemsUpdated() {
        // Ignores the kind and passes the target view to PagerIndicatorView.a.
        PagerIndicatorView.a((PagerIndicatorView)c);
    }

    @Override
    public void onSuccess(Object result) {
        // Kind 22 writes into a boolean array target, kind 25 passes an AppSetIdInfo to
        // AndroidPlatform.a, and any other kind casts the target to _c and passes it with the raw
        // result to v2.a.
        switch (this.b_3) {
            case 22:
                GpgsHelper.setSignedInFlag((boolean[])this.c, (AuthenticationResult)result);
                break;
            case 25:
                AndroidPlatform.a((AndroidPlatform)this.c, (AppSetIdInfo)result);
                break;
            default:
                v2.a((_c)this.c, result);
        }

    }

    @Override
    public Object then(Task task) throws Exception {
        // The finished task is never read; kind 18 returns the Task that the Callable target
        // builds, and an exception from call() propagates through the throws clause.
        switch (this.b_3) {
            case 18:
                return (Task) ((Callable) this.c).call();
            default:
                ((java.lang.Runnable) this.c).run();
                return Tasks.forResult((Object) null);
        }
    }

    @Override
    public void a(c_2.a_2 observer) {
        // Ignores the kind and passes the target, cast to d, with the observer to d.b.
        d.b((d) this.c, observer);
    }

    // Converts a time in microseconds to a sample position, clamped to the last sample.
    @Override
    public long timeUsToTargetTime(long timeUs) {
        switch (b_3) {
            case 0:
                FlacStreamMetadata flacMeta = (FlacStreamMetadata) c;
                // With e at 44,100, a timeUs of 2,000,000 gives 2,000,000 * 44,100 / 1,000,000 =
                // 88,200 before Util.k is applied with the bounds 0 and j - 1.
                return androidx.media3.common.util.Util.k(timeUs * flacMeta.e / 1000000L, 0L, flacMeta.j - 1L);
            default:
                com.google.android.exoplayer2.extractor.FlacStreamMetadata exoMeta = (com.google.android.exoplayer2.extractor.FlacStreamMetadata) c;
                return com.google.android.exoplayer2.util.Util.k(timeUs * exoMeta.e / 1000000L, 0L, exoMeta.j - 1L);
        }
    }

    @Override
    public Task then(Object result) {
        // Ignores the kind and returns a completed Task holding the stored response whatever the
        // container holds, although a result that isn't a ConfigContainer still fails the cast.
        ConfigFetchHandler.FetchResponse response = (ConfigFetchHandler.FetchResponse) c;

        ConfigContainer container = (ConfigContainer) result;
        int[] handlerCodes = ConfigFetchHandler.k;
        return Tasks.forResult(response);
    }
}

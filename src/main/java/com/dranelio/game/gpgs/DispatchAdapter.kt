/*
 * Adapts a single class to many library callback interfaces (task failures, ad tokens, web bridge
 * invocations, window insets, object streams and Div layout hooks) by forwarding each callback's
 * arguments to a static helper or building the library object it needs. The constructor's integer
 * variant is the only state. It picks the behaviour of the four methods that branch on it: failure
 * routing, histogram filtering, tab height calculation and value validation. The other callbacks
 * ignore it. The companion adds static helpers for casting, null-checked list access and failing
 * an assertion with a message built around a number.
 */
package com.dranelio.game.gpgs

import android.app.NotificationChannel
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.google.android.gms.tasks.OnFailureListener
import com.unity3d.services.ads.token.INativeTokenGeneratorListener
import com.unity3d.services.ads.token.InMemoryTokenStorage
import com.unity3d.services.core.webview.bridge.IInvocationCallbackInvoker
import com.unity3d.services.core.webview.bridge.Invocation
import com.unity3d.services.core.webview.bridge.SharedInstances
import com.vungle.ads.internal.ui.AdActivity
import com.vungle.ads.internal.util.FileUtility
import com.yandex.div.core.Div2ImageStubProvider
import com.yandex.div.core.DivPreloader
import com.yandex.div.core.downloader.DivDownloader
import com.yandex.div.core.downloader.DivPatchDownloadCallback
import com.yandex.div.core.images.LoadReference
import com.yandex.div.core.view2.Div2View
import com.yandex.div.core.view2.DivImagePreloader
import com.yandex.div.evaluable.Evaluable
import com.yandex.div.histogram.CpuUsageHistogramReporter
import com.yandex.div.histogram.HistogramFilter
import com.yandex.div.histogram.util.Cancelable
import com.yandex.div.internal.Assert
import com.yandex.div.internal.AssertionErrorHandler
import com.yandex.div.internal.parser.JsonFieldParser
import com.yandex.div.internal.parser.JsonParser
import com.yandex.div.internal.parser.JsonParsers
import com.yandex.div.internal.parser.JsonTemplateParser
import com.yandex.div.internal.parser.JsonTopologicalSorting
import com.yandex.div.internal.parser.ValueValidator
import com.yandex.div.internal.widget.tabs.DynamicCardHeightCalculator
import com.yandex.div.internal.widget.tabs.HeightCalculatorFactory
import com.yandex.div.internal.widget.tabs.MaxCardHeightCalculator
import com.yandex.div.internal.widget.tabs.ViewPagerFixedSizeLayout

import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream

import kotlin.jvm.internal.Intrinsics

/**
 * The variant is fixed at construction and read only by onFailure, report, getCardHeightCalculator
 * and isValid, so each instance answers those four callbacks in one chosen way.
 */
class DispatchAdapter(@JvmField val variant: Int) : OnFailureListener, INativeTokenGeneratorListener,
    IInvocationCallbackInvoker, OnApplyWindowInsetsListener, FileUtility.ObjectInputStreamProvider,
    Div2ImageStubProvider, DivPreloader.Callback, DivDownloader, DivImagePreloader.Callback,
    HeightCalculatorFactory, Cancelable, HistogramFilter, AssertionErrorHandler, ValueValidator<Any> {

    override fun onFailure(e: Exception) {
        // Variant 0 goes to the signed-in check handler and 1 to the sign-in failure handler; any
        // other value, such as 2 or 20, falls through to checkAuthFailed.
        when (variant) {
            0 -> GpgsHelper.onSignedInCheckFailed(e)
            1 -> GpgsHelper.onSignInFailure(e)
            else -> GpgsHelper.checkAuthFailed(e)
        }
    }

    override fun onReady(token: String) {
        InMemoryTokenStorage.a(token)
    }

    override fun invokeCallback(invocation: Invocation) {
        SharedInstances.a(invocation)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The insets returned are whatever the helper gives back, so whether they are consumed is
        // decided there rather than here.
        return AdActivity.a(view, insets)
    }

    @Throws(IOException::class)
    override fun provideObjectInputStream(stream: InputStream): ObjectInputStream {
        // Any IOException from the helper propagates to the caller, as the Throws annotation
        // declares.
        return FileUtility.a(stream)
    }

    override fun getImageStubDrawable(color: Int): Drawable {
        // A new ColorDrawable is created on every call, so each stub can be sized or changed
        // without affecting others; the colour is used as given.
        return ColorDrawable(color)
    }

    override fun finish(hasErrors: Boolean) {
        DivPreloader.a(hasErrors)
    }

    override fun downloadPatch(
        divView: Div2View,
        url: String,
        callback: DivPatchDownloadCallback
    ): LoadReference {
        return DivDownloader.a(divView, url, callback)
    }

    override fun cancel() {
        CpuUsageHistogramReporter.NoOp.a()
    }

    override fun report(histogramName: String): Boolean {
        // Only variant 20 uses the first filter; every other variant, including 0 or 15, uses the
        // second, and the Boolean result decides whether the named histogram is reported.
        return when (variant) {
            20 -> HistogramFilter.Companion.a(histogramName)
            else -> HistogramFilter.Companion.b(histogramName)
        }
    }

    override fun getCardHeightCalculator(
        viewPager: ViewGroup,
        measureTabHeight: HeightCalculatorFactory.MeasureTabHeightFn,
        getTabCount: HeightCalculatorFactory.GetTabCountFn
    ): ViewPagerFixedSizeLayout.HeightCalculator {
        // Variant 15 gives the dynamic calculator and every other value the max calculator; both
        // receive the same pager and the two measuring functions unchanged.
        return when (variant) {
            15 -> {
                DynamicCardHeightCalculator(viewPager, measureTabHeight, getTabCount)
            }

            else -> {
                MaxCardHeightCalculator(viewPager, measureTabHeight, getTabCount)
            }
        }
    }

    override fun handleError(error: AssertionError) {
        Assert.a(error)
    }

    override fun isValid(value: Any): Boolean {
        // Variants 23, 25, 27, 28 and the default cast the value to String first, so any other
        // type fails with ClassCastException; only 24 and 26 pass the value through uncast.
        return when (variant) {
            23 -> JsonFieldParser.a(value as String)
            24 -> JsonParser.b(value)
            25 -> JsonParser.d(value as String)
            26 -> JsonParsers.d(value)
            27 -> JsonParsers.a(value as String)
            28 -> JsonTemplateParser.a(value as String)
            else -> {
                JsonTopologicalSorting.a(value as String)
            }
        }
    }

    companion object {
        @JvmStatic
        fun toNotificationChannel(value: Any?): NotificationChannel? {
            // A null input returns null, while a non-null value of another type throws
            // ClassCastException.
            return value as NotificationChannel?
        }

        @JvmStatic
        fun getCheckedItem(
            evaluable: Evaluable?,
            evaluableName: String,
            items: List<*>?,
            itemsName: String,
            index: Int
        ): Any? {
            // Each check throws if its argument is null, using the paired name string in the
            // message; the evaluable is only checked, never used. After the checks, an index
            // outside 0 until size throws, for example index 3 on a three-item list.
            Intrinsics.checkNotNullParameter(evaluable, evaluableName)
            Intrinsics.checkNotNullParameter(items, itemsName)
            return items!![index]
        }

        @JvmStatic
        fun getFirstCheckedItem(
            evaluable: Evaluable?,
            evaluableName: String,
            items: List<*>?,
            itemsName: String,
            source: List<*>
        ): Any? {
            Intrinsics.checkNotNullParameter(evaluable, evaluableName)
            Intrinsics.checkNotNullParameter(items, itemsName)
            // The checks apply to items, but the returned value is the first element of source,
            // and an empty source throws NoSuchElementException.
            return source.first()
        }

        @JvmStatic
        fun failWithNumber(value: Long, prefix: String, suffix: String?) {
            // The message is prefix, then the number, then suffix, so prefix "Index ", value 5 and
            // suffix " missing" give "Index 5 missing"; a null suffix is appended as the text
            // null.
            Assert.fail(StringBuilder(prefix).append(value).append(suffix).toString())
        }
    }
}

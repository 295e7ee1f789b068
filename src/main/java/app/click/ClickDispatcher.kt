/*
 * Routes view clicks to one of many widget, ad and debug helpers chosen by kind, casting target to
 * the type that kind expects. Kinds 0 and 2 act inline on text fields, and the rest forward the
 * target and the clicked view to other handlers.
 */
package app.click

import android.text.method.PasswordTransformationMethod
import android.view.View

import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.chartboost.sdk.impl.j9
import com.chartboost.sdk.impl.ok
import com.chartboost.sdk.impl.v8
import com.facebook.internal.U_2
import com.inmobi.media.A2_2
import com.inmobi.media.e9
import com.yandex.div.core.view2.errors.ErrorView
import com.yandex.div.internal.widget.SelectView
import com.yandex.div.internal.widget.SwitchView
import com.yandex.div.internal.widget.menu.OverflowMenuWrapper
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity
import com.google.android.material.datepicker.p_2
import com.google.android.material.textfield.ClearTextEndIconDelegate
import com.google.android.material.textfield.d_2
import com.google.android.material.textfield.j

/**
 * Общий обработчик нажатий: по `kind` передаёт клик нужному методу объекта `target`.
 */
class ClickDispatcher(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val d = target as ClearTextEndIconDelegate
                // Nothing happens when d.i is null. Otherwise its text is cleared before q() runs.
                d.i?.let {
                    it.text?.clear()
                    d.q()
                }
            }
            1 -> (target as d_2).u()
            2 -> {
                val d = target as j
                d.f?.let { et ->
                    val sel = et.selectionEnd
                    // A password transformation is removed. Anything else, including none, is
                    // replaced by the shared PasswordTransformationMethod instance.
                    if (d.f?.transformationMethod is PasswordTransformationMethod) {
                        d.f.transformationMethod = null
                    } else {
                        d.f.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (sel >= 0) d.f.setSelection(sel)
                    d.q()
                }
            }
            3 -> MaxNativeAdView.b(target as MaxNativeAd, view)
            4 -> (target as U_2).cancel()
            5 -> {
                (target as p_2).c()
            }
            6 -> IntegrationInspectorActivity.d(target as IntegrationInspectorActivity, view)
            7 -> ErrorView.c(target as ErrorView, view)
            8 -> j9.b.a(target as j9, view)
            9 -> ok.a(target as ok, view)
            10 -> v8.a(target as v8, view)
            11 -> A2_2.a(target as A2_2, view)
            12 -> e9.a(target as e9, view)
            13 -> SelectView.d(target as SelectView, view)
            14 -> SwitchView.a(target as SwitchView, view)
            else -> OverflowMenuWrapper.a(target as OverflowMenuWrapper, view)
        }
    }
}

/*
 * Wraps a target object and a kind into a Runnable: run() casts target to the type that kind
 * expects, then either passes it to a static method or calls an instance method on it. Kinds 0 to
 * 28 have their own branches, and any other kind, negative ones included, takes the v32 branch.
 * Both fields are fixed at construction, and run() keeps no state of its own.
 */
package task.dispatch

import com.chartboost.sdk.impl.ck
import com.chartboost.sdk.impl.d
import com.chartboost.sdk.impl.dc
import com.chartboost.sdk.impl.uk
import com.facebook.appevents.suggestedevents.ViewObserver
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.yandex.mobile.ads.impl.aj
import com.yandex.mobile.ads.impl.cx2
import com.yandex.mobile.ads.impl.dx2
import com.yandex.mobile.ads.impl.fe0
import com.yandex.mobile.ads.impl.g52
import com.yandex.mobile.ads.impl.ha0
import com.yandex.mobile.ads.impl.jv2
import com.yandex.mobile.ads.impl.kn1
import com.yandex.mobile.ads.impl.l02
import com.yandex.mobile.ads.impl.la0
import com.yandex.mobile.ads.impl.lf
import com.yandex.mobile.ads.impl.ly
import com.yandex.mobile.ads.impl.n02
import com.yandex.mobile.ads.impl.na0
import com.yandex.mobile.ads.impl.o52
import com.yandex.mobile.ads.impl.p43
import com.yandex.mobile.ads.impl.pa3
import com.yandex.mobile.ads.impl.pg
import com.yandex.mobile.ads.impl.pi2
import com.yandex.mobile.ads.impl.qg
import com.yandex.mobile.ads.impl.t62
import com.yandex.mobile.ads.impl.u11
import com.yandex.mobile.ads.impl.v32

import io.appmetrica.analytics.impl.e
import io.appmetrica.analytics.impl.l2
import io.appmetrica.analytics.impl.r1
import io.appmetrica.analytics.impl.v0

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred

// Forwards run() to the SDK callback selected by kind, passing the target.
class DelegatingRunnable(val target: Any,
                         val kind: Int) : Runnable {

   override fun run() {
      // Nothing checks target against kind when the instance is built, so a wrong type surfaces
      // only here, as a ClassCastException from the branch's cast.
      when (this.kind) {
         0 ->  { LevelPlayNativeAd.c(target as LevelPlayNativeAd) }
         1 ->  { ck.a(target as ck) }
         2 ->  { d.a(target as d) }
         3 ->  { dc.a(target as dc) }
         4 ->  { uk.j(target as uk) }
         5 ->  { (target as e).a() }
         6 ->  { l2.a(target as l2) }
         // Kind 7 expects an array rather than an r1, whereas kind 8 calls e() on an r1 itself.
         7 ->  { r1.a(target as Array<Any>) }
         8 ->  { (target as r1).e() }
         9 ->  { (target as v0).o() }
         10 ->  { ViewObserver.a(target as ViewObserver) }
         11 ->  { (target as aj).b() }
         12 ->  { cx2.a(target as dx2) }
         // Ref.ObjectRef is Kotlin's holder for a mutable captured local; the star projection is
         // used because its type argument is erased at runtime.
         13 ->  { fe0.b(target as Ref.ObjectRef<*>) }
         14 ->  { g52.a(target as g52) }
         15 ->  { (target as jv2).a() }
         16 ->  { kn1.a(target as kn1) }
         17 ->  { kn1.a(target as ly) }
         18 ->  { l02.a(target as n02) }
         19 ->  { (target as la0).a() }
         // This is the same star-projected cast as kind 13, since the deferred's result type
         // cannot be checked at runtime.
         20 ->  { lf.a(target as CompletableDeferred<*>) }
         21 ->  { na0.a(target as ha0) }
         22 ->  { o52.a(target as o52) }
         23 ->  { p43.a(target as p43) }
         24 ->  { pa3.a(target as pa3) }
         25 ->  { (target as pi2).b() }
         26 ->  { qg.a(target as pg) }
         27 ->  { t62.a(target as t62) }
         28 ->  { u11.a(target as u11) }
         else -> {
            v32.a(target as v32)
         }
      }
   }
}

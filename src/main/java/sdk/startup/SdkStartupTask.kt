/*
 * Implements Runnable so that one instance performs a single start-up call chosen by kind: kinds 0
 * to 6 each invoke one static method, and every other kind runs the guarded ANRDetector path in
 * else.
 */
package sdk.startup

import android.app.ActivityManager

import com.facebook.FacebookSdk
import com.facebook.appevents.aam.MetadataIndexer
import com.facebook.appevents.ml.ModelManager
import com.facebook.appevents.suggestedevents.SuggestedEventsManager
import com.facebook.internal.instrument.anrreport.ANRDetector
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.inmobi.unifiedId.InMobiUnifiedIdService

import io.appmetrica.analytics.impl.p0

// Runs one of several SDK start-up steps, selected by kind.
class SdkStartupTask(val kind: Int) : Runnable {

    override fun run() {
        when (this.kind) {
            0 ->  { InMobiUnifiedIdService.a() }
            1 ->  { MetadataIndexer.a() }
            2 ->  { p0.e() }
            3 ->  { ModelManager.c() }
            4 ->  { ModelManager.b() }
            5 ->  { ModelManager.a() }
            6 ->  { SuggestedEventsManager.a() }
            else -> {
               val anrValue = ANRDetector.a
               // The body runs only when CrashShieldHandler.b returns false for the ANRDetector
               // class.
               if (CrashShieldHandler.b(ANRDetector::class.java).not()) {
                  // An Exception, including a ClassCastException from the cast below, hits the
                  // first catch and ends the run; only other Throwables reach
                  // CrashShieldHandler.a.
                  try {
                     val systemService = FacebookSdk.getApplicationContext().getSystemService("activity")
                     ANRDetector.a(systemService as ActivityManager)
                  } catch (exception: java.lang.Exception) {
                  } catch (throwable: java.lang.Throwable) {
                     CrashShieldHandler.a(ANRDetector::class.java, throwable)
                  }
               }
            }
        }
    }
}

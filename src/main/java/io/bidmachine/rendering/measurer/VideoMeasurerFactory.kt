/*
 * Single-method factory that builds an optional OMVideoMeasurer for a context.
 */
package io.bidmachine.rendering.measurer

import android.content.Context

import io.bidmachine.ads.networks.adaptiverendering.measurer.OMVideoMeasurer

fun interface VideoMeasurerFactory {

    fun createVideoMeasurer(context: Context): OMVideoMeasurer?

}

/*
 * Merges the HTML measurers from several factories into a single CompositeHtmlMeasurer. It returns
 * null when there is nothing usable.
 */
package io.bidmachine.rendering.measurer

import android.content.Context

class CompositeHtmlMeasurerFactory(
    val factories: List<MeasurerFactory>?
) : HtmlMeasurerFactory {

    override fun createHtmlMeasurer(context: Context): HtmlMeasurer? {
        return if (factories.isNullOrEmpty()) {
            null
        } else {
            val appContext = context.applicationContext
            // A factory that throws is treated like one returning null. For example, with three
            // factories where one throws, one returns null and one succeeds, the composite wraps
            // one measurer.
            factories
                .mapNotNull { runCatching { it.createHtmlMeasurer(appContext) }.getOrNull() }
                .takeIf { it.isNotEmpty() }
                ?.let { CompositeHtmlMeasurer(it) }
        }
    }

}

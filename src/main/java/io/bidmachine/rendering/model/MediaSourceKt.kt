/*
 * Builds a UrlMediaSource from candidate URLs. Each URL is normalized, and nulls and invalid
 * results are discarded. An empty remainder gives null.
 */
@file:JvmName("MediaSourceKt")

package io.bidmachine.rendering.model

import android.webkit.MimeTypeMap

import io.bidmachine.util.Utils
import io.bidmachine.util.isValidUrl

internal fun List<String>.createUrlMediaSource(): UrlMediaSource? {
    val urls = mapNotNull { Utils.normalizeUrl(it) }.filter { it.isValidUrl() }.toList()
    return if (urls.isEmpty()) {
        null
    } else {
        // The first URL with a blank extension is returned alone as STREAM, for example a path
        // with no extension chosen over one ending in .mp4. If none qualifies, all URLs are
        // returned together as PRELOAD.
        urls
            .firstOrNull {
                val extension = runCatching { MimeTypeMap.getFileExtensionFromUrl(it) }.getOrNull()
                extension?.isBlank() == true
            }
            ?.let { UrlMediaSource(it, MediaSource.DeliveryType.STREAM) }
            ?: UrlMediaSource(urls, MediaSource.DeliveryType.PRELOAD)
    }
}

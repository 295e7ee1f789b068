/*
 * Requests transient media audio focus at most once, until the request is refused or focus is
 * permanently lost. requestFocus flips a shared atomic flag before calling AudioManager. The
 * listener shares those flags and the single lazily built request, and it clears the flag on
 * permanent loss so that the next call asks again.
 */
package io.bidmachine.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

import java.util.concurrent.atomic.AtomicBoolean

internal class AudioFocusManager(context: Context) {

    /**
     * Null when the service can't be obtained, in which case requestFocus always returns false.
     */
    private val audioManager: AudioManager? = try {
        context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    } catch (error: Throwable) {
        null
    }

    private val focusRequested: AtomicBoolean = AtomicBoolean(false)
    private val focusActive: AtomicBoolean = AtomicBoolean(false)
    private val focusListener = AudioFocusListener()
    /**
     * Built once, so abandoning focus passes the same request object that was granted.
     */
    private val focusRequest: Lazy<AudioFocusRequest> = lazy {
        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            )
            .setOnAudioFocusChangeListener(focusListener)
            .build()
    }

    /**
     * Returns true if focus was already requested or has just been granted.
     */
    fun requestFocus(): Boolean {
        val manager: AudioManager = audioManager ?: return false

        // Only the caller that flips false to true asks the system; other callers return true,
        // even while that first request is still pending.
        if (!focusRequested.compareAndSet(false, true)) {
            return true
        }

        val granted: Boolean = try {
            val result = manager.requestAudioFocus(focusRequest.value)
            result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        } catch (error: Throwable) {
            false
        }

        // Clearing the flag after a refusal or an exception lets a later call retry.
        if (!granted) {
            focusRequested.set(false)
        }

        return granted
    }

    /**
     * Records whether focus is held: gains are positive changes, losses negative.
     */
    private inner class AudioFocusListener : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            focusActive.set(focusChange > 0)
            // Transient losses leave the flag set, so requestFocus keeps returning true without
            // asking again; only a permanent loss gives focus back.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                try {
                    audioManager?.abandonAudioFocusRequest(focusRequest.value)
                } catch (error: Throwable) {
                }
                focusRequested.set(false)
            }
        }
    }

}

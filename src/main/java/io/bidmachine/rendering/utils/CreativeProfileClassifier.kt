/*
 * Classifies ad markup into a creative profile by searching its lowercased text for markers in
 * priority order. Playable markers win and give LIKELY_PLAYABLE. Otherwise, canvas or engine
 * markers, a touch or pointer listener, or short markup that loads an external script give
 * INTERACTIVE_HTML. Any hit is tagged ADM_HINT, and no hit returns the shared DEFAULT.
 */
package io.bidmachine.rendering.utils

import io.bidmachine.rendering.model.engagedclick.CreativeProfile
import io.bidmachine.rendering.model.engagedclick.CreativeProfileInfo
import io.bidmachine.rendering.model.engagedclick.ProfileSource

internal object CreativeProfileClassifier {

    private val playableMarkers: List<String> = listOf(
        "appdata.playable",
        "\"type\":\"p\"",
        "playable_click",
        "engaged_click_tracker",
        "tmlPlay",
        "window.dapi",
        "playable.js",
        "asset_provider=luna",
        "af_ad_type=playable",
        "af_ad_format=playable",
        "game.js",
        "playableInteraction",
        "playablefactory",
    ).map { it.lowercase() }

    /**
     * Lowercased once, so plain contains checks against the lowercased markup still match
     * mixed-case markers such as requestAnimationFrame.
     */
    private val canvasMarkers: List<String> = listOf(
        "<canvas",
        "webgl",
        "requestAnimationFrame",
        "ontouchstart",
        "phaser",
        "pixi",
        "cocos",
        "createjs",
        "playcanvas",
        "three.js",
        "bamAdConfig",
    ).map { it.lowercase() }

    private val touchListenerPatterns: List<Regex> = listOf(
        Regex("""addEventListener\s*\(\s*["'`]?(touch|pointer)""", RegexOption.IGNORE_CASE)
    )

    /**
     * Matches a script tag whose src value starts with http, quoted or not, which also covers
     * https.
     */
    private val scriptSrcPattern: Regex = Regex("""<script[^>]*src\s*=\s*["']?http""", RegexOption.IGNORE_CASE)

    /**
     * Guesses the creative profile from markers found in the ad markup.
     */
    internal fun classify(adm: String): CreativeProfileInfo {
        val lower = adm.lowercase()
        val source: ProfileSource = ProfileSource.ADM_HINT
        if (playableMarkers.any { lower.contains(it) }) {
            return CreativeProfileInfo(CreativeProfile.LIKELY_PLAYABLE, source)
        }
        if (canvasMarkers.any { lower.contains(it) } || touchListenerPatterns.any { it.containsMatchIn(lower) }) {
            return CreativeProfileInfo(CreativeProfile.INTERACTIVE_HTML, source)
        }
        // Only markup of at most 1500 characters qualifies: a 1200-character creative with a
        // script tag whose src starts with https gives INTERACTIVE_HTML, while the same tag in
        // 2000 characters falls through.
        if (lower.length <= 1500 && scriptSrcPattern.containsMatchIn(lower)) {
            return CreativeProfileInfo(CreativeProfile.INTERACTIVE_HTML, source)
        }
        // Empty markup also ends here, with source NONE rather than ADM_HINT.
        return CreativeProfileInfo.DEFAULT
    }

}

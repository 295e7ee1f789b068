/*
 * Gives every FullScreenAdListener callback an empty default, so an implementer overrides only the
 * callbacks it needs. The generic onActionEvent and onClick callbacks receive the ad as Any. They
 * cast it to FullScreenAd and forward it to the typed hooks handleActionEvent and onAdClicked,
 * which are also no-ops by default.
 */
package io.bidmachine.rendering.ad.fullscreen

import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.ClickData
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.util.Error
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.viewabilitytracker.model.ActionEvent

interface SimpleFullScreenAdListener : FullScreenAdListener {

    override fun onAdStarted(ad: FullScreenAd) {}

    override fun onAdShown(ad: FullScreenAd) {}

    override fun onAdClosed(ad: FullScreenAd) {}

    override fun onAdExpired(ad: FullScreenAd) {}

    override fun onAdShowFailed(ad: FullScreenAd, error: Error) {}

    override fun onAdFinished(ad: FullScreenAd) {}

    override fun onBrokenCreative(ad: FullScreenAd, brokenCreativeEvent: BrokenCreativeEvent) {}

    override fun onAdLoadFailed(ad: FullScreenAd, error: Error) {}

    override fun onAdLoaded(ad: FullScreenAd) {}

    override fun onPrivacySheetShown(ad: FullScreenAd, privacySheetParams: PrivacySheetParams) {}

    fun handleActionEvent(ad: FullScreenAd, actionEvent: ActionEvent) {}

    /**
     * The error argument is dropped and only the event reaches the hook. A non-FullScreenAd
     * argument makes the cast throw ClassCastException.
     */
    override fun onActionEvent(ad: Any, actionEvent: ActionEvent, error: Error) =
        handleActionEvent(ad as FullScreenAd, actionEvent)

    fun onAdClicked(ad: FullScreenAd) {}

    /**
     * The system component and click data are discarded. The hook gets only the cast ad, and the
     * cast throws if ad is not a FullScreenAd.
     */
    override fun onClick(ad: Any, systemComponent: SystemComponent, clickData: ClickData) =
        onAdClicked(ad as FullScreenAd)
}

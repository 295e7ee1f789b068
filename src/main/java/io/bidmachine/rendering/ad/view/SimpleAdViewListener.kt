/*
 * Gives every AdViewListener callback an empty default, so an implementer overrides only the
 * callbacks it needs. The generic onActionEvent and onClick callbacks, which receive the ad as
 * Any, cast it to AdView. They then forward it to the no-op hooks handleActionEvent and
 * onAdClicked.
 */
package io.bidmachine.rendering.ad.view

import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.ClickData
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.util.Error
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.viewabilitytracker.model.ActionEvent

interface SimpleAdViewListener : AdViewListener {
    override fun onAdRefreshed(ad: AdView) {}

    override fun onBrokenCreative(ad: AdView, brokenCreativeEvent: BrokenCreativeEvent) {}

    override fun onAdShown(ad: AdView) {}

    override fun onPrivacySheetShown(ad: AdView, privacySheetParams: PrivacySheetParams) {}

    fun handleActionEvent(ad: AdView, actionEvent: ActionEvent) {}

    /**
     * The error is not passed on. An ad that is not an AdView makes the cast throw
     * ClassCastException.
     */
    override fun onActionEvent(ad: Any, actionEvent: ActionEvent, error: Error) =
        handleActionEvent(ad as AdView, actionEvent)

    override fun onAdImpression(ad: AdView) {}

    override fun onAdClosed(ad: AdView) {}

    override fun onAdExpired(ad: AdView) {}

    override fun onAdLoadFailed(ad: AdView, error: Error) {}

    fun onAdClicked(ad: AdView) {}

    /**
     * Only the cast ad reaches the hook, and the system component and click data are dropped.
     */
    override fun onClick(ad: Any, systemComponent: SystemComponent, clickData: ClickData) =
        onAdClicked(ad as AdView)

    override fun onAdLoaded(ad: AdView) {}

    override fun onAdShowFailed(ad: AdView, error: Error) {}
}

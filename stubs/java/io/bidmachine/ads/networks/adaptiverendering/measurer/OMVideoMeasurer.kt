// Stands in for BidMachine's io.bidmachine.ads.networks.adaptiverendering.measurer.OMVideoMeasurer (BidMachine is not a dependency).
package io.bidmachine.ads.networks.adaptiverendering.measurer

/**
 * Measures a video ad's viewability.
 */
interface OMVideoMeasurer

// Stands in for BidMachine's io.bidmachine.util.SystemComponent (BidMachine is not a dependency).
package io.bidmachine.util

/**
 * A system component that a processed URL resolved to.
 */
interface SystemComponent

// Stands in for BidMachine's io.bidmachine.util.KeyHolder (BidMachine is not a dependency).
package io.bidmachine.util

/**
 * A value that has a string key.
 */
interface KeyHolder {
    val key: String
}

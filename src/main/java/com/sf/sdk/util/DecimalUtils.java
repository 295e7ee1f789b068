/*
 * Divides two doubles as decimals and rounds the result to two places.
 */
package com.sf.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtils {
    public static BigDecimal divideHalfUp(double dividend, double divisor) {
        BigDecimal bigDividend = BigDecimal.valueOf(dividend);
        BigDecimal bigDivisor = BigDecimal.valueOf(divisor);
        // valueOf goes through the double's string form; 10/3 gives 3.33, 2/3 gives 0.67, and a
        // zero divisor throws ArithmeticException.
        return bigDividend.divide(bigDivisor, 2, RoundingMode.HALF_UP);
    }
}

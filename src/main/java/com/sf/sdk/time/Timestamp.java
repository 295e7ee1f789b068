/*
 * Contract for a captured moment: its zone offset and formatted text.
 */
package com.sf.sdk.time;

public interface Timestamp {
    Double zoneOffset();

    String format();
}

/*
 * Source-only int levels rising from LOW 0 through MID 1 to HIGH 2.
 */
package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SFPerformanceLevel {

    int LOW = 0;
    int MID = 1;
    int HIGH = 2;

}

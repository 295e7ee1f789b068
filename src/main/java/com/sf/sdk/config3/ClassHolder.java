/*
 * Holds a constant Class reference pointing at GooglePlayStore.
 */
package com.sf.sdk.config3;

import com.sf.sdk.session.GooglePlayStore;

public class ClassHolder {
    public static final Class<?> configClass = GooglePlayStore.class;
}

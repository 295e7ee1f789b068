/*
 * Names launch stages as string constants whose values match their names, covering application
 * creation, activity callbacks, native library loading, Cocos or Unity engine setup, and entering
 * the game; uses of the annotation exist only in source.
 */
package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SFAppLaunchState {

    String ApplicationCreate = "ApplicationCreate";
    String ActivityPreCreate = "ActivityPreCreate";
    String ActivityOnCreate = "ActivityOnCreate";
    String ActivityPostCreate = "ActivityPostCreate";
    String ActivityOnStart = "ActivityOnStart";
    String ActivityOnResume = "ActivityOnResume";
    String LoadJNILibsStart = "LoadJNILibsStart";
    String LoadJNILibsEnd = "LoadJNILibsEnd";
    String CocosInit = "CocosInit";
    String CocosReady = "CocosReady";
    String UnityPlayerInit = "UnityPlayerInit";
    String UnityPlayerReady = "UnityPlayerReady";
    String EnterGame = "EnterGame";

}

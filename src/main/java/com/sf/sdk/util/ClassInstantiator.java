/*
 * Creates an instance through the no-argument declared constructor, falls back to
 * Class.newInstance if that throws, and returns null when both fail.
 */
package com.sf.sdk.util;

public class ClassInstantiator {
  public static Object newInstance2(Class<?> sfClass){
    try{
      return sfClass.getDeclaredConstructor().newInstance();
    }catch (Exception ignored) {
      try {
        return sfClass.newInstance();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }
}

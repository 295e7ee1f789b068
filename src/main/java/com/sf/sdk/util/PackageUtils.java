/*
 * Reads version, metadata and installation facts about packages through the PackageManager. The
 * two lookup helpers pick the flags-object overloads on TIRAMISU and later, and the int-flag
 * overloads before that. The public getters turn a missing package into a default value instead of
 * an exception.
 */
package com.sf.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class PackageUtils {
  /**
   * Returns 0 for an empty name or a package that is not found.
   */
  public static long getVersionCode(Context context, String packageName) {
    if (!TextUtils.isEmpty(packageName)) {
      try {
        PackageInfo packageInfo = getPackageInfo(context.getPackageManager(), packageName, 16384);
        if (packageInfo != null) {
          // From P on, the long form is read, which carries the full 64-bit version code.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return packageInfo.getLongVersionCode();
          } else {
            return packageInfo.versionCode;
          }
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  /**
   * Falls back to "0.0.0" when the name is empty or the package is missing, but passes through a
   * null versionName unchanged.
   */
  public static String getVersionName(Context context, String packageName) {
    if (!TextUtils.isEmpty(packageName)) {
      try {
        PackageInfo packageInfo = getPackageInfo(context.getPackageManager(), packageName, 16384);
        if (packageInfo != null) {
          return packageInfo.versionName;
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return "0.0.0";
  }

  public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int
      flag) throws PackageManager.NameNotFoundException {
    // Flags are wrapped in the object form on TIRAMISU and later; the int form is used below that.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flag));
    } else {
      return packageManager.getPackageInfo(packageName, flag);
    }
  }

  public static ApplicationInfo getApplicationInfo(PackageManager packageManager, String packageName, int flag) throws PackageManager.NameNotFoundException {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flag));
    } else {
      return packageManager.getApplicationInfo(packageName, flag);
    }
  }

  /**
   * Returns Bundle.EMPTY instead of null when the package is missing or has no metadata.
   */
  public static Bundle getMetaData(PackageManager packageManager, String packageName) {
    try {
      ApplicationInfo ai = getApplicationInfo(packageManager, packageName, PackageManager.GET_META_DATA);
      if (ai != null && ai.metaData != null) {
        Bundle metaData = ai.metaData;
        return metaData;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return Bundle.EMPTY;
  }

  /**
   * Null or empty inputs answer true, not false.
   */
  public static boolean isAppInstalled(Context context, List<String> packages) {
    if (context == null || packages == null || packages.isEmpty()) {
      Log.w("SFSDK","checkAppInstalled failed. context or packages is null");
      return true;
    }

    PackageManager packageManager = context.getPackageManager();
    // Packages whose lookup throws are skipped. The method returns at the first lookup that does
    // not throw, and false only when every lookup throws.
    for (String pkg : packages) {
      try {
        ApplicationInfo info = getApplicationInfo(packageManager, pkg, 0);
        return info != null; // the first package that resolves decides the result
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return false;
  }
}

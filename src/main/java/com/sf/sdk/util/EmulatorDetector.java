/*
 * Guesses whether the app runs on an emulator by checking build properties, the ABI list, the CPU
 * vendor in /proc/cpuinfo, the SIM operator name and Bluetooth support. `isEmulator` ORs these
 * checks, stopping at the first that says yes. Each check that throws logs the exception and
 * counts as not emulated.
 */
package com.sf.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class EmulatorDetector {

    private static boolean hasX86Abi() {
        // Matches only the exact ABI string "x86"; "x86_64" alone does not match.
        return Arrays.asList(Build.SUPPORTED_ABIS).contains("x86");
    }

    /**
     * Reads the second element of the command result as the output text; an empty output counts as
     * not emulated.
     */
    private static boolean hasIntelCpu() {
        try {
            Pair<Integer, String> commandResult = PingUtils.runCommand("cat /proc/cpuinfo");
            if (!TextUtils.isEmpty(commandResult.second)) {
                String result = commandResult.second;
                result = result.toLowerCase();
                return result.contains("intel") || result.contains("amd");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean lacksBluetooth(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // A device that does not declare the Bluetooth feature is treated as emulated.
            return !pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasEmulatorBuildProps() {
        try {
            return Build.FINGERPRINT.startsWith("generic") ||
                    Build.FINGERPRINT.toLowerCase().contains("vbox") ||
                    Build.FINGERPRINT.toLowerCase().contains("test-keys") ||
                    Build.FINGERPRINT.toLowerCase().contains("android_x86") ||
                    Build.MODEL.contains("google_sdk") ||
                    Build.MODEL.contains("Emulator") ||
                    Build.MODEL.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("unknown") ||
                    Build.MANUFACTURER.contains("Genymotion") ||
                    Build.DEVICE.contains("generic") ||
                    Build.PRODUCT.contains("google_sdk");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    private static boolean hasAndroidSimOperator(Context context) {
        try {
            TelephonyManager tm = ContextCompat.getSystemService(context, TelephonyManager.class);
            if (tm != null && !TextUtils.isEmpty(tm.getSimOperatorName())) {
                // Only a non-empty operator name equal to "android", ignoring case, counts.
                return "android".equalsIgnoreCase(tm.getSimOperatorName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isEmulator(Context context) {
        // The shell command in hasIntelCpu runs only when the build-property and ABI checks are
        // both false.
        return hasEmulatorBuildProps()  || hasX86Abi() || hasIntelCpu()  || hasAndroidSimOperator(context) || lacksBluetooth(context);
    }
}

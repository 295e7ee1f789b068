/*
 * Small UI helpers: short toasts, a string lookup that returns null for an unknown resource id,
 * and color lookup through ContextCompat.
 */
package com.sf.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public class UiUtils {
    public static void showToast(Context context, String msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String getStringSafe(Context context, @StringRes int stringRes) {
        try {
            return context.getResources().getString(stringRes);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static void showStringToast(Context context, @StringRes int stringRes) {
        // This calls context.getString directly, so unlike getStringSafe an unknown id throws
        // here; an empty string shows no toast.
        showToast(context, context.getString(stringRes));
    }

    public static int getColor(Context context, @ColorRes int color) {
        return ContextCompat.getColor(context, color);
    }
}

/*
 * Checks form fields and shows a toast with the given message when a check fails. Both checks
 * return true on failure and false when the input passes.
 */
package com.sf.sdk.login2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.sf.sdk.util.UiUtils;

import java.util.regex.Pattern;

public class InputValidator {
    // Email validation regex pattern
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[a-zA-Z0-9._-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");


    public static boolean validateEmail(Context context, TextView v, String s) {
        CharSequence phone = v.getText();
        if (!EMAIL_PATTERN.matcher(phone).matches()) {
            UiUtils.showToast(context, s);
            return true;
        }
        return false;
    }

    public static boolean checkNotEmpty(Context context, TextView v, String msg) {
        // A null view counts as a failure but shows no toast.
        if (null == v) {
            return true;
        }
        if (TextUtils.isEmpty(v.getText())) {
            UiUtils.showToast(context, msg);
            return true;
        }

        return false;
    }
}

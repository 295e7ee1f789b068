package com.sf.sdk.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtils {
    /**
     * Converts a length in dp to pixels for the given resources' display density.
     */
    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}

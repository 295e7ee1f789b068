/*
 * Sizes the child with ID native_ad_view inside this ConstraintLayout: once after inflation and
 * again on each configuration change. Both paths act only when that child has ConstraintLayout
 * params, and both apply the same routine. The routine sets a 1.2:1 width-to-height ratio in
 * landscape and 1:1.2 in portrait. It then sets top and bottom margins chosen by a numeric style
 * read from this layout's tag.
 */
package com.sf.sdk.admanager.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sf.sdk.admanager.R;
import com.sf.sdk.admanager.util.ViewUtils;

public class NativeAdConstraintLayout extends ConstraintLayout {

    private View adView;

    public NativeAdConstraintLayout(@NonNull Context context) {
        super(context);
    }

    public NativeAdConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NativeAdConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skips when no ad view was found at inflation or its params cannot carry a dimension
        // ratio, because the cast below would fail.
        if (adView == null || !(adView.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        applyLayoutForOrientation(newConfig);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once and kept, so a view swapped in later is not resized.
        adView = findViewById(R.id.native_ad_view);
        if (adView == null || !(adView.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        applyLayoutForOrientation(getResources().getConfiguration());
    }

    // The style is taken from a numeric view tag; defaults to 1.
    private int getNativeAdStyle() {
        // A tag of "2" gives style 2; any tag with non-digit characters, or one too large for an
        // int (the NumberFormatException is caught), falls back to 1.
        try {
            Object tag = getTag();
            if (tag != null && TextUtils.isDigitsOnly(tag.toString())) {
                return Integer.parseInt(tag.toString());
            }
        } catch (Exception ignored) {
        }
        return 1;
    }

    private void applyLayoutForOrientation(Configuration configuration) {
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        LayoutParams layoutParams = (LayoutParams) adView.getLayoutParams();
        // Width:height, so landscape makes the ad wider than tall and portrait taller than wide.
        layoutParams.dimensionRatio = isLandscape ? "1.2:1" : "1:1.2";
        int nativeAdStyle = getNativeAdStyle();
        if (nativeAdStyle == 1) {
            // Style 1 in portrait gives a 0dp top and 20dp bottom margin; in landscape it gives
            // 40dp and 10dp.
            layoutParams.topMargin = ViewUtils.dpToPx(getContext(), isLandscape ? 40.0F : 0.0F);
            layoutParams.bottomMargin = ViewUtils.dpToPx(getContext(), isLandscape ? 10.0F : 20.0F);
        } else if (nativeAdStyle == 2){
            layoutParams.topMargin = ViewUtils.dpToPx(getContext(), isLandscape ? 10.0F : 5.0F);
            // Any style other than 1 or 2 keeps the new ratio but leaves the existing margins
            // untouched.
            layoutParams.bottomMargin = ViewUtils.dpToPx(getContext(), isLandscape ? 10.0F : 20.0F);
        }
        // Setting the params again is what makes the edited ratio and margins take effect in the
        // next layout pass.
        adView.setLayoutParams(layoutParams);
    }
}

/*
 * Runnable that limits the length of the current soft input's text field, and does nothing when
 * there is no soft input or no field.
 */
package com.unity3d.player;

import android.text.InputFilter;
import android.widget.TextView;

final class SoftInputLengthSetter implements Runnable {
    final UnityPlayer player;
    final int maxLength;

    public SoftInputLengthSetter(UnityPlayer player, int maxLength) {
        this.player = player;
        this.maxLength = maxLength;
    }

    @Override
    public final void run() {
        SoftInput softInput = player.mSoftInput;
        if (softInput != null) {
            int maxLength = this.maxLength;

            TextView textView = softInput.editText;
            if (textView != null) {
                // A positive limit replaces every filter with one LengthFilter; zero or a negative
                // value clears all filters, so any other filter on the field is removed in both
                // cases.
                if (maxLength > 0) {
                    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
                    textView.setFilters(new InputFilter[]{lengthFilter});
                } else {
                    InputFilter[] filters = new InputFilter[0];
                    textView.setFilters(filters);
                }
            }
        }
    }
}

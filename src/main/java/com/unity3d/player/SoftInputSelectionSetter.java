/*
 * Runnable that selects a range of the current soft input's text, given as a start offset and a
 * length.
 */
package com.unity3d.player;

import android.widget.EditText;

final class SoftInputSelectionSetter implements Runnable {
    final UnityPlayer player;
    final int start;
    final int length;

    public SoftInputSelectionSetter(UnityPlayer player, int start, int length) {
        this.player = player;
        this.start = start;
        this.length = length;
    }

    @Override
    public final void run() {
        SoftInput softInput = this.player.mSoftInput;
        if (softInput != null) {
            int start = this.start;
            int length = this.length;
            EditText editText = softInput.editText;
            // Applied only when the range end fits in the current text; start 2 with length 3
            // needs at least 5 characters, otherwise nothing changes.
            if (editText != null && editText.getText().length() >= start + length) {
                softInput.editText.setSelection(start, start + length);
            }
        }
    }
}

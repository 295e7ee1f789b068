/*
 * Runnable that replaces the soft input's text and moves the cursor to its end; a null text, a
 * missing soft input or a missing field means nothing happens.
 */
package com.unity3d.player;

import android.widget.TextView;

final class SoftInputTextSetter implements Runnable {
    final UnityPlayer player;
    final String text;

    public SoftInputTextSetter(UnityPlayer player, String text) {
        this.player = player;
        this.text = text;
    }

    @Override
    public final void run() {
        SoftInput softInput = player.mSoftInput;
        if (softInput != null) {
            String text = this.text;

            if (text != null) {
                TextView textView = softInput.editText;
                if (textView != null) {
                    textView.setText(text);
                    // The cursor goes after the last character: for "hello" it lands at 5.
                    softInput.editText.setSelection(text.length());
                }
            }
        }
    }
}

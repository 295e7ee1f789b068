// Stand-in for com.unity3d.player.SoftInput (Unity engine's on-screen keyboard input): the members this project calls.
package com.unity3d.player;

import android.view.View;
import android.widget.EditText;

/**
 * The game's text input: an edit text that is shown or hidden.
 */
public class SoftInput {
    public final EditText editText;

    public SoftInput(EditText editText) {
        this.editText = editText;
    }

    public void setVisible(boolean visible) {
        editText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

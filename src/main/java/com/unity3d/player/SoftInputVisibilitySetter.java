/*
 * Runnable that passes the stored visibility flag to the player's current soft input, and does
 * nothing when there is none.
 */
package com.unity3d.player;

final class SoftInputVisibilitySetter implements Runnable {
    final UnityPlayer player;
    final boolean visible;

    public SoftInputVisibilitySetter(UnityPlayer player, boolean visible) {
        this.player = player;
        this.visible = visible;
    }

    @Override
    public final void run() {
        SoftInput softInput = player.mSoftInput;
        if (softInput != null) {
            softInput.setVisible(visible);
        }
    }
}

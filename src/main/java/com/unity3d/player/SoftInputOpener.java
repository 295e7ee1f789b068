/*
 * Runnable that replaces any open soft input on the player with a new one, configures it from the
 * captured options, shows it and notifies the player. The type from SoftInputProvider picks the
 * implementation: type 3 gives AlternateSoftInput and any other value gives DefaultSoftInput.
 * doneSignal is released on every path, including when setup or show throws, so a thread waiting
 * on it is not left blocked; failures are only logged.
 */
package com.unity3d.player;

import android.content.Context;

import java.util.concurrent.Semaphore;

final class SoftInputOpener implements Runnable {
    final boolean alert;
    final boolean autoCorrect;
    final UnityPlayer unityPlayer;
    /**
     * Passed to the soft input constructors as their view, separately from unityPlayer, whose
     * mSoftInput field is the one replaced.
     */
    final UnityPlayer playerView;
    final String text;
    final int lengthLimit;
    final boolean multiline;
    final boolean secure;
    final boolean immediate;
    final String label;
    final int keyboardType;
    final boolean hideInput;
    final Semaphore doneSignal;

    public SoftInputOpener(
            UnityPlayer unityPlayer,
            UnityPlayer playerView,
            String text,
            int lengthLimit,
            boolean multiline,
            boolean secure,
            boolean autoCorrect,
            boolean immediate,
            String label,
            int keyboardType,
            boolean hideInput,
            boolean alert,
            Semaphore doneSignal) {
        this.unityPlayer = unityPlayer;
        this.playerView = playerView;
        this.text = text;
        this.lengthLimit = lengthLimit;
        this.multiline = multiline;
        this.secure = secure;
        this.autoCorrect = autoCorrect;
        this.immediate = immediate;
        this.label = label;
        this.keyboardType = keyboardType;
        this.hideInput = hideInput;
        this.alert = alert;
        this.doneSignal = doneSignal;
    }

    @Override
    public final void run() {
        try {
            if (unityPlayer.mSoftInput != null) {
                // An existing input is closed first so that only one is attached at a time.
                UnityPlayer.closeSoftInput(unityPlayer);
            }
            UnityPlayer unityPlayer = this.unityPlayer;
            int type = SoftInputProvider.getType();
            Context context = UnityPlayer.getPlayerContext(this.unityPlayer);
            UnityPlayer playerView = this.playerView;

            switch (type) {
                case 3:
                    unityPlayer.mSoftInput = new AlternateSoftInput(context, playerView);
                    break;
                default:
                    // Any other provider type
                    unityPlayer.mSoftInput = new DefaultSoftInput(context, playerView);
                    break;
            }

            unityPlayer.mSoftInput.setup(
                    this.text,
                    this.lengthLimit,
                    this.multiline,
                    this.secure,
                    this.autoCorrect,
                    this.immediate,
                    this.label,
                    this.keyboardType,
                    this.hideInput,
                    this.alert);

            this.unityPlayer.mSoftInput.callback = new SoftInputCallback(this);
            this.unityPlayer.mSoftInput.show();
            UnityPlayer.onSoftInputShown(this.unityPlayer);
        } catch (Exception e) {
            // The exception is logged at level 6 and swallowed; if setup or show threw, mSoftInput
            // stays set to the new instance.
            PlayerLog.Log(6, "Exception when opening Softinput " + e);
        } finally {
            this.doneSignal.release();
        }
    }
}

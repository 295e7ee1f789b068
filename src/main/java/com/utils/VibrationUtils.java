/*
 * Vibrates the device once for a given duration. It does nothing when there is no vibrator service
 * or no vibrator hardware.
 */
package com.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;


public class VibrationUtils {

    /**
     * 振动
     * @param context 上下文
     * @param duration 时间
     * @param amplitude 强度
     */
    public static void vibrate(Context context, long duration, int amplitude){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        final int API_VERSION_OREO = 26;
        try {
            // Below API 26 only the duration is used and the amplitude is ignored. From API 26 a
            // one-shot effect carries both values.
            if (Build.VERSION.SDK_INT < API_VERSION_OREO) {
                vibrator.vibrate(duration);
            } else {
                // A zero or negative duration skips vibration on API 26 and above, while older
                // versions still pass it to vibrate(long).
                if (duration > 0) {
                    VibrationEffect effect = VibrationEffect.createOneShot(duration, amplitude);

                    if (effect != null) {
                        vibrator.vibrate(effect);
                    }
                }

            }
        } catch (Exception e) {
            // Failures such as a SecurityException from a missing vibrate permission are printed
            // rather than thrown to the caller.
            e.printStackTrace();
        }
    }
}

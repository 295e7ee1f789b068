/*
 * Draws a looping spinner of five concentric circles filled with one blue radial gradient, each
 * swinging a full turn around the view's centre. onLayout builds the gradient and paths, onDraw
 * rotates each path by its angle and then advances the angles, and postInvalidateDelayed keeps
 * asking for frames, so the speed follows the frame rate. The circles start one after another, and
 * all reset once the last has finished.
 */
package com.sf.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class LoadingView extends View{

    private final int circleCount = 5;

    private final Path[] circlePaths = new Path[circleCount];

    private final double[] angles = new double[circleCount];
    private final double[] baseAngles = new double[circleCount];
    private final float[] phases = new float[circleCount];
    private final float[] offsets = new float[circleCount];

    private Paint paint;
    private RadialGradient gradient;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private double displacement(double v0, float a, float t) {
        // Distance under constant acceleration, v0*t + a*t²/2; here t is the step count times
        // 0.06, and the result is used directly as degrees.
        return v0 * t + a * t * t / 2;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void resetState() {
        for (int i = 0; i < angles.length; i++) {
            angles[i] = 0;
            phases[i] = 0;
            offsets[i] = 0;
            baseAngles[i] = 0;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < circlePaths.length; i++) {
            canvas.save();
            canvas.rotate((float) angles[i], getWidth() >> 1, getWidth() >> 1);
            canvas.drawPath(circlePaths[i], paint);
            canvas.restore();
        }

        updateAngles();

        postInvalidateDelayed(5);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // For a view 400 px wide: radius 50 and gap 10 give radii 50, 40, 30, 20 and 10, all
        // centred at (200, 50), and onDraw turns them about (200, 200).
        int radius = getWidth() >> 3;
        int gap = radius / 5;

        // The gradient and paths are built only while still null, so a later size change keeps the
        // first geometry.
        if (gradient == null) {
            int[] colors = new int[] {
                    Color.parseColor("#FF1781F8"),
                    Color.parseColor("#FF3E93F3")
            };
            gradient = new RadialGradient(getWidth() >> 1, getWidth() >> 1, getWidth() * 2f / 3f, colors,
                    null, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }

        for (int i = 0; i < circlePaths.length; i++) {
            if (circlePaths[i] == null) {
                circlePaths[i] = new Path();
                circlePaths[i].addCircle(getWidth() >> 1, getWidth() >> 3, radius - (i * gap), Path.Direction.CW);
            }
        }

    }

    /**
     * Circle i waits for its predecessor to pass 10, 8, 6 or 4 degrees for i from 1 to 4. It
     * accelerates from rest up to 180; the first value past that (180.63 at t = 1.92) becomes the
     * base, and the motion then decelerates from that speed.
     */
    private void updateAngles() {
        for (int i = 0; i < angles.length; i++) {
            // each circle starts only after the previous one has turned far enough
            if (i > 0 && angles[i-1] < (12 - (i << 1))) {
                continue;
            }

            // A circle past 360 is pinned there, which draws the same as 0, until the last circle
            // arrives and resetState starts the cycle again.
            if (angles[i] >= 360) {
                angles[i] = 360;
                if(i == circlePaths.length - 1) {
                    resetState();
                }
            } else if (angles[i] <= 180) {
                angles[i] = displacement(0, 98f, phases[i]);
                phases[i] += 0.06f;

                if (angles[i] > 180) {
                    offsets[i] += 0.06f;
                    baseAngles[i] = angles[i];
                }
            } else {
                angles[i] = baseAngles[i] + displacement(98 * phases[i], -98f, offsets[i]);
                offsets[i] += 0.06f;
            }
        }
    }
}

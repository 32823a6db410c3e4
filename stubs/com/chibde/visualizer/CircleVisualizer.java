/*
 * Stand-in for the visualizer library's CircleVisualizer (not served by any registry here): a
 * circle whose edge moves with the waveform.
 */
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class CircleVisualizer extends AudioVisualizerView {

    public CircleVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) / 2f;
        for (int i = 0; i < POINTS; i++) {
            int next = (i + 1) % POINTS;
            double a1 = 2 * Math.PI * i / POINTS, a2 = 2 * Math.PI * next / POINTS;
            float r1 = radius * (1 + sample(i) / 2), r2 = radius * (1 + sample(next) / 2);
            canvas.drawLine(cx + r1 * (float) Math.cos(a1), cy + r1 * (float) Math.sin(a1),
                    cx + r2 * (float) Math.cos(a2), cy + r2 * (float) Math.sin(a2), paint);
        }
    }
}

/*
 * Stand-in for the visualizer library's CircleBarVisualizer (not served by any registry here):
 * bars standing out from a circle.
 */
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class CircleBarVisualizer extends AudioVisualizerView {

    public CircleBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) / 2f;
        for (int i = 0; i < POINTS; i++) {
            double angle = 2 * Math.PI * i / POINTS;
            float outer = radius * (1.05f + level(i));
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            canvas.drawLine(cx + radius * cos, cy + radius * sin, cx + outer * cos, cy + outer * sin, paint);
        }
    }
}

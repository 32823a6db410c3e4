/*
 * Stand-in for the visualizer library's BarVisualizer (not served by any registry here): bars
 * rising from the bottom, one per sample point.
 */
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class BarVisualizer extends AudioVisualizerView {

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) POINTS;
        for (int i = 0; i < POINTS; i++) {
            float top = getHeight() * (1 - Math.max(level(i), 0.02f));
            canvas.drawRect(i * width + 1, top, (i + 1) * width - 1, getHeight(), paint);
        }
    }
}

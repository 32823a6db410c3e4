/*
 * Stand-in for the visualizer library's LineBarVisualizer (not served by any registry here): a
 * middle line with bars reaching up and down from it.
 */
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class LineBarVisualizer extends AudioVisualizerView {

    public LineBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) POINTS;
        float middle = getHeight() / 2f;
        canvas.drawLine(0, middle, getWidth(), middle, paint);
        for (int i = 0; i < POINTS; i++) {
            float x = (i + 0.5f) * step;
            float reach = level(i) * middle;
            canvas.drawLine(x, middle - reach, x, middle + reach, paint);
        }
    }
}

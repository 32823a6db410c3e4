/*
 * Stand-in for the visualizer library's LineVisualizer (not served by any registry here): the
 * waveform as one line across the middle.
 */
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class LineVisualizer extends AudioVisualizerView {

    public LineVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) (POINTS - 1);
        float middle = getHeight() / 2f;
        for (int i = 0; i < POINTS - 1; i++) {
            canvas.drawLine(i * step, middle - sample(i) * middle,
                    (i + 1) * step, middle - sample(i + 1) * middle, paint);
        }
    }
}

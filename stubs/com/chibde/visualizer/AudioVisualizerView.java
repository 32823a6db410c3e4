/*
 * Stand-in for the visualizer views library (not served by any registry here), written from the
 * app's callers: the code that every view shares. A view captures an audio session's waveform with
 * android.media.audiofx.Visualizer and draws it, in the colour set, in its own shape.
 */
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public abstract class AudioVisualizerView extends View {

    /** Samples drawn, spread over the view's shape. */
    protected static final int POINTS = 64;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected byte[] waveform;
    private Visualizer visualizer;

    public AudioVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(4);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPlayer(int audioSessionId) {
        if (visualizer != null) {
            visualizer.release();
        }
        visualizer = new Visualizer(audioSessionId);
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(256);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                waveform = bytes.clone();
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    /**
     * The level of sample point i of POINTS, from 0 (silence) to 1 (full scale); 0 before any
     * capture.
     */
    protected float level(int i) {
        if (waveform == null || waveform.length == 0) {
            return 0;
        }
        int sample = (waveform[i * waveform.length / POINTS] & 0xFF) - 128;
        return Math.abs(sample) / 128f;
    }

    /**
     * The signed sample at point i, from -1 to 1.
     */
    protected float sample(int i) {
        if (waveform == null || waveform.length == 0) {
            return 0;
        }
        return ((waveform[i * waveform.length / POINTS] & 0xFF) - 128) / 128f;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected abstract void onDraw(Canvas canvas);
}

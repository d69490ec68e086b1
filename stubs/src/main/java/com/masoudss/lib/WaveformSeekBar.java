/*
 * Small replacement for WaveformSeekBar (com.masoudss.lib), which no registry here serves. A View
 * that draws the sample bars it is given, scaled to its highest sample and thinned out to the bars
 * that fit, with the played part in the theme's accent colour, and that reports the progress a
 * touch sets while it is enabled. Only the members the app calls.
 */
package com.masoudss.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaveformSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth = 2 * getResources().getDisplayMetrics().density;
    private final int progressColor;
    private int[] sample = new int[0];
    private float maxProgress = 100f;
    private float progress;
    private SeekBarOnProgressChanged onProgressChanged;

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        progressColor = attributes.getColor(0, Color.DKGRAY);
        attributes.recycle();
    }

    public void setSampleFrom(int[] sample) {
        this.sample = sample;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    public void setOnProgressChanged(SeekBarOnProgressChanged onProgressChanged) {
        this.onProgressChanged = onProgressChanged;
    }

    private void setProgress(float progress, boolean fromUser) {
        this.progress = Math.max(0f, Math.min(maxProgress, progress));
        invalidate();
        if (onProgressChanged != null) {
            onProgressChanged.onProgressChanged(this, this.progress, fromUser);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        // The list around the row must not take over a drag along the bar.
        getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        setProgress(event.getX() / getWidth() * maxProgress, true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int max = 1;
        for (int value : sample) {
            max = Math.max(max, value);
        }
        // One bar and one gap of equal width per slot; each bar shows the sample at its place.
        int bars = sample.length == 0 ? 0 : (int) (getWidth() / (2 * barWidth));
        float played = maxProgress > 0 ? progress / maxProgress * getWidth() : 0f;
        for (int i = 0; i < bars; i++) {
            float left = i * 2 * barWidth;
            float height = Math.max(barWidth, (float) sample[(int) ((long) i * sample.length / bars)] / max * getHeight());
            float top = (getHeight() - height) / 2;
            paint.setColor(left < played ? progressColor : Color.LTGRAY);
            canvas.drawRoundRect(left, top, left + barWidth, top + height, barWidth / 2, barWidth / 2, paint);
        }
    }
}

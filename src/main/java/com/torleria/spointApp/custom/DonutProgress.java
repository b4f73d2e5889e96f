/*
 * Draws a clockwise arc starting at twelve o'clock whose sweep is progress out of 60, and prints
 * the whole-number part of progress in the middle. setProgress stores the value and invalidates,
 * so each change repaints through onDraw.
 */
package com.torleria.spointApp.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows the seconds left, out of 60, with the number in its middle.
 */
public class DonutProgress extends View {

    /**
     * Progress is measured against this: 15 sweeps 360 * 15 / 60 = 90 degrees, a quarter ring.
     * Values are not clamped here.
     */
    private static final float MAX = 60;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.parseColor("#1E88E5"));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc's bounds are pulled in by half the stroke width, because a stroke is drawn
        // centred on its path and would otherwise be cut off at the view's edges.
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, 360 * progress / MAX, false, ringPaint);
        // Subtracting half of descent plus ascent moves the baseline so the digits sit vertically
        // centred. The (int) cast truncates, so 12.7 shows as 12.
        canvas.drawText(String.valueOf((int) progress), getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}

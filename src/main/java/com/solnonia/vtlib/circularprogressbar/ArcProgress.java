/*
 * Draws a circular gauge. Each setter stores its value and calls invalidate, and onDraw works out
 * all geometry from the current view size on every draw. A grey track spans 270 degrees with its
 * gap at the bottom, and the coloured arc over it covers progress/max of that span, clamped at
 * max. state is kept only for callers, since drawing never reads it.
 */
package com.solnonia.vtlib.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270 degree arc clock: the finished part of the arc shows progress/max, the value text sits in
 * the middle (with an optional suffix) and a sub text under it. State 1 is an active clock, 0 an
 * inactive one.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so that onDraw does not allocate.
     */
    private final RectF arcRect = new RectF();

    private int max = 100;
    private int progress;
    private int state = 1;
    private int finishedStrokeColor = Color.GREEN;
    private int unfinishedStrokeColor = Color.LTGRAY;
    private int textColor = Color.DKGRAY;
    private String valueText = "";
    private String suffixText = "";
    private boolean suffixDisplay;
    private String bottomSubtext = "";

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public void setSuffixDisplay(boolean suffixDisplay) {
        this.suffixDisplay = suffixDisplay;
        invalidate();
    }

    public String getBottomSubtext() {
        return bottomSubtext;
    }

    public void setBottomSubtext(String bottomSubtext) {
        this.bottomSubtext = bottomSubtext;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Side of the largest square inside the padding. Zero or less, as before layout, draws
        // nothing.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the side, e.g. size 240 gives stroke 20.
        float stroke = size / 12f;
        // Centres the square along the longer axis. E.g. width 300, height 240 and no padding give
        // size 240, left 30 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Insets by half the stroke so the thick line stays inside the square; the example above
        // gives (40, 10, 260, 230).
        arcRect.set(left + stroke / 2f, top + stroke / 2f, left + size - stroke / 2f, top + size - stroke / 2f);

        // Canvas angles run clockwise from three o'clock, so the arc starts at 135 degrees (lower
        // left) and ends at 405, that is 45 (lower right).
        float startAngle = 270f - ARC_ANGLE / 2f;
        // E.g. progress 30 and max 120 give 270 * 30 / 120 = 67.5 degrees. Progress 150 with max
        // 100 is clamped to 270, and max 0 gives no arc.
        float finishedAngle = max > 0 ? ARC_ANGLE * Math.min(progress, max) / max : 0f;
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(unfinishedStrokeColor);
        // The full track is drawn first so the finished arc paints over it.
        canvas.drawArc(arcRect, startAngle, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        canvas.drawArc(arcRect, startAngle, finishedAngle, false, arcPaint);

        float centerX = arcRect.centerX();
        float centerY = arcRect.centerY();
        textPaint.setColor(textColor);
        // Text size is a fifth of the side. The baseline is moved down a third of the text size so
        // the digits sit near the centre.
        textPaint.setTextSize(size / 5f);
        String text = valueText == null ? "" : valueText;
        // The suffix is added only when display is on and a suffix is set; a null value text draws
        // as empty.
        if (suffixDisplay && suffixText != null) {
            text = text + suffixText;
        }
        canvas.drawText(text, centerX, centerY + textPaint.getTextSize() / 3f, textPaint);
        if (bottomSubtext != null && bottomSubtext.length() > 0) {
            // The subtext is half the value text size. Its baseline sits one stroke above the arc
            // rect's bottom, inside the gap.
            textPaint.setTextSize(size / 10f);
            canvas.drawText(bottomSubtext, centerX, arcRect.bottom - stroke, textPaint);
        }
    }
}

/*
 * A circular skip button that draws an outer ring, a filled inner disc, the skipText label
 * centered in the disc and a progress arc that sweeps clockwise from the top. onSizeChanged
 * computes the center, the arc box and the label position once per size. setProgress stores a 0 to
 * 100 value and redraws, and the sweep is scaled to degrees on each draw.
 */
package com.brilazo.daguzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;

public class SkipView extends View {
    private int outerRadius;
    private int innerRadius;
    private int centerX;
    private int centerY;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private TextPaint titlePaint;
    private RectF arcRect;
    private int outerRingColor = Color.parseColor("#80000000");
    private int progressColor = Color.parseColor("#d4100a");
    private int backgroundColor = Color.parseColor("#4d000000");
    private int titleColor = Color.WHITE;
    private int progress = 0;
    private float textX;
    private float textY;
    private String skipText = "跳过";
    /**
     * On an Android canvas 0 degrees points to 3 o'clock and angles grow clockwise, so -90 starts
     * the arc at 12 o'clock.
     */
    private int startAngle = -90;
    /**
     * A 1dp inset, half the 2dp stroke width, keeps the stroked ring and arc inside outerRadius.
     */
    private int ringInset;
    private Paint outerRingPaint;

    public SkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();

    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        outerRadius = AppUtils.dpToPx(getContext(), 16.0F);
        innerRadius = AppUtils.dpToPx(getContext(), 14.0F);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(AppUtils.dpToPx(getContext(), 2.0F));
        progressPaint.setStyle(Paint.Style.STROKE);
        titlePaint = new TextPaint();
        titlePaint.setColor(titleColor);
        titlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.skip_title_size));
        ringInset = AppUtils.dpToPx(getContext(), 1.0F);
        outerRingPaint = new Paint();
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStrokeWidth(AppUtils.dpToPx(getContext(), 2.0F));
        outerRingPaint.setStyle(Paint.Style.STROKE);
    }

    private void drawOuterRing(Canvas canvas) {
        outerRingPaint.setColor(outerRingColor);
        // With a 2dp stroke centered 1dp inside outerRadius, the ring's outer edge lands exactly
        // on outerRadius.
        canvas.drawCircle(centerX, centerY, outerRadius - ringInset, outerRingPaint);
    }

    private void drawBackground(Canvas canvas) {
        backgroundPaint.setColor(backgroundColor);
        canvas.drawCircle(centerX, centerY, innerRadius, backgroundPaint);
    }

    private void drawProgress(Canvas canvas) {
        canvas.drawArc(arcRect, startAngle, getEndArg(), false, progressPaint);
    }

    private void drawTitle(Canvas canvas) {
        canvas.drawText(skipText, textX, textY, titlePaint);
    }

    private int getEndArg() {
        // Computed in float and then truncated: 25 gives 90 degrees, and 33 gives 118.8, which
        // becomes 118. Values above 100 sweep more than a full turn.
        return (int) (1.0f * progress * 360 / 100);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawOuterRing(canvas);
        drawBackground(canvas);
        drawTitle(canvas);
        // Drawn last, so the arc lies over the ring.
        drawProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        arcRect = new RectF();
        float left = w / 2 - outerRadius;
        float top = h / 2 - outerRadius;
        float right = left + outerRadius * 2;
        float bottom = top + outerRadius * 2;
        arcRect.set(left, top, right, bottom);
        int textWidth = (int) Math.ceil(titlePaint.measureText(skipText, 0, skipText.length()));
        int arcWidth = (int) (arcRect.width() / 2);
        int widthOffset = textWidth / 2;
        int arcHeight = (int) (arcRect.height() / 2);
        Paint.FontMetrics metrics = titlePaint.getFontMetrics();
        // Adding this offset to the vertical center centers the glyphs between the font's top and
        // bottom.
        float baseline = ((metrics.bottom - metrics.top) / 2) - metrics.bottom;
        // Horizontal center of the arc box minus half the measured label width.
        textX = (arcWidth - widthOffset)+left;
        textY = (int) (arcHeight + baseline)+top;
        // The box is shrunk by ringInset after the label is placed, so the arc follows the ring's
        // stroke line.
        arcRect.set(left+ringInset,top+ringInset,right-ringInset,bottom-ringInset);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}

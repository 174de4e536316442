/*
 * A TextView that, while selected, draws a white line across its width inside the left and right
 * padding, near the bottom edge; setSelected forces a redraw so the line appears or disappears at
 * once.
 */
package com.brilazo.daguzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilazo.common.util.AppUtils;

public class  LineTextView extends TextView {
    private int lineWidth;
    private Paint linePaint=new Paint();
    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineWidth= AppUtils.dpToPx(context,2.0F);
        linePaint.setColor(Color.WHITE);//线条颜色
        linePaint.setStrokeWidth(lineWidth);
        setWillNotDraw(false);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (isSelected()) {
            // The line's center sits half a stroke plus 4dp above the bottom, so the lower edge of
            // the stroke ends exactly 4dp above the view's bottom.
            int y=getHeight() - lineWidth/2 - AppUtils.dpToPx(getContext(),4.0F);
            canvas.drawLine(getPaddingLeft(), y,
                    getWidth() - getPaddingRight(),y,
                    linePaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

}

/*
 * A text view that draws a red underline at its bottom edge while selected. The line spans the
 * measured text width plus a padding on each side, is centred in the view and is clamped to the
 * view's bounds. setSelected forces a redraw, so the line appears or disappears immediately.
 */
package com.brilazo.daguzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;

public class BottomLineTextView extends TextView {

    private Paint paint;
    /**
     * Starts as 13 and is converted from dp to pixels in the constructor; after construction it
     * holds pixels.
     */
    int horizontalPadding = 13;
    private int underlineHeight;

    public BottomLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        underlineHeight = AppUtils.dpToPx(context,2.0F);
        horizontalPadding = AppUtils.dpToPx(context,horizontalPadding);
        paint.setColor(ContextCompat.getColor(context,R.color.color_red));
        // Makes sure onDraw is called so the underline is painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        if (isSelected()) {
            Rect rect = new Rect();
            int bottom = getHeight();

            CharSequence text = getText();
            int len = TextUtils.isEmpty(text) ? 0 : text.length();

            float textWidth = getPaint().measureText(getText(), 0, len);

            // Example: a width of 300, text width of 100 and padding of 26 give l=74 and r=226.
            // Clamping only matters when the text plus padding is wider than the view.
            float l = (getWidth() / 2.0F) - (textWidth / 2) - horizontalPadding;
            float r = (getWidth() / 2.0F) + (textWidth / 2) + horizontalPadding;

            l = l >= 0 ? l : 0;
            r = r > getWidth() ? getWidth() : r;

            // The bar fills the bottom underlineHeight pixels inside the view and is drawn after,
            // so on top of, the text.
            rect.set((int) l, bottom - underlineHeight, (int) r, bottom);
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }
}

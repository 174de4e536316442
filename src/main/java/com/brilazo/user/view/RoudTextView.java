/*
 * Centers its text and paints a rounded-rectangle background whose color follows the view's state.
 * The constructor reads the colors and corner radius from RoundView attributes. It then builds a
 * StateListDrawable with optional disabled and pressed layers placed ahead of a default fill.
 */
package com.brilazo.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.brilazo.user.R;

public class RoudTextView extends AppCompatTextView {

    /**
     * The literal initial value is replaced in the constructor, where a missing fillColor
     * attribute falls back to red.
     */
    int fillColor = Color.parseColor("#DFDFE0");
    float cornerRadius;
    /**
     * Zero means no pressed layer. Because 0 is also fully transparent, a transparent pressed
     * color cannot be configured.
     */
    int pressColor = 0;
    int disableColor = 0;

    public RoudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        fillColor = typedArray.getColor(R.styleable.RoundView_fillColor, Color.RED);
        cornerRadius = typedArray.getDimension(R.styleable.RoundView_radius, 0);
        pressColor = typedArray.getColor(R.styleable.RoundView_pressColor, 0);
        disableColor = typedArray.getColor(R.styleable.RoundView_disableColor, 0);
        typedArray.recycle();
        setGravity(Gravity.CENTER);
        applyBackground();
    }

    private void applyBackground() {
        Drawable drawable = createBackgroundDrawable();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * StateListDrawable draws the first entry whose state set matches, so order matters. The
     * disabled layer comes first and wins over pressed when a disabled view is touched. The empty
     * state set matches every state, so it is added last as the fallback. Example: with only
     * pressColor set, an enabled pressed view shows pressColor and every other state shows
     * fillColor.
     */
    private Drawable createBackgroundDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(fillColor);
        defaultDrawable.setCornerRadius(cornerRadius);
        defaultDrawable.setShape(GradientDrawable.RECTANGLE);

        if (disableColor != 0) {
            GradientDrawable disableDrawable = new GradientDrawable();
            disableDrawable.setColor(disableColor);
            disableDrawable.setShape(GradientDrawable.RECTANGLE);
            disableDrawable.setCornerRadius(cornerRadius);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        }

        if (pressColor != 0) {
            GradientDrawable pressDrawable = new GradientDrawable();
            pressDrawable.setColor(pressColor);
            pressDrawable.setShape(GradientDrawable.RECTANGLE);
            pressDrawable.setCornerRadius(cornerRadius);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        }

        stateListDrawable.addState(new int[]{}, defaultDrawable);

        return stateListDrawable;
    }
}

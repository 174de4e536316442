/*
 * Gives a RelativeLayout a rounded-rectangle background that changes color with the view's enabled
 * and pressed states. The constructor reads fill, pressed and disabled colors plus a corner radius
 * from RoundView attributes. It then sets the resulting StateListDrawable as the background.
 */
package com.brilazo.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brilazo.user.R;

public class RoundView extends RelativeLayout {

    /**
     * Overwritten in the constructor, where a missing fillColor attribute yields red.
     */
    int fillColor = Color.parseColor("#DFDFE0");
    float cornerRadius;
    /**
     * Zero for either color skips that state's layer, so that state shows the default fill.
     */
    int pressColor = 0;
    int disableColor = 0;

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        fillColor = typedArray.getColor(R.styleable.RoundView_fillColor, Color.RED);
        cornerRadius = typedArray.getDimension(R.styleable.RoundView_radius, 0);
        pressColor = typedArray.getColor(R.styleable.RoundView_pressColor, 0);
        disableColor = typedArray.getColor(R.styleable.RoundView_disableColor, 0);
        typedArray.recycle();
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
     * Entries are matched in insertion order and the first match is drawn, so a disabled view
     * shows disableColor even while pressed. The empty state set matches anything, so it must stay
     * last or it would hide both layers. All layers share cornerRadius, which defaults to 0 for
     * square corners.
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

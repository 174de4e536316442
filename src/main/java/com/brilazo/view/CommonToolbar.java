/*
 * Toolbar that, on API levels 19 and 20 only, grows by the status bar height and pads its top by
 * the same amount each time it is attached to a window.
 */
package com.brilazo.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.brilazo.common.util.AppUtils;

public class CommonToolbar extends Toolbar {

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // On KitKat the status bar is translucent, so extend the toolbar beneath it
    private void applyTopInset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int topInset = AppUtils.getStatusBarHeight(getContext());
            // The layout params are changed in place: for example, a 56 px toolbar with a 25 px
            // status bar becomes 81 px tall with 25 px top padding.
            getLayoutParams().height += topInset;
            setPadding(0,topInset,0,0);

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTopInset();
    }

}

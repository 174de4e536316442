/*
 * Forces right-to-left layout on a MyRadioButton and overrides its right compound padding with a
 * value computed from the current width.
 */
package com.brilazo.user.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.brilazo.common.util.AppUtils;
import com.brilazo.view.MyRadioButton;

public class SexRadioButton extends MyRadioButton {
    public SexRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setLayoutDirection(this,ViewCompat.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Reports everything except the leftmost AppUtils.dpToPx(24) pixels as right padding, so the
     * text area ends that far from the left edge. With a 300px width and a 48px result, this
     * returns 252.
     */
    @Override
    public int getCompoundPaddingRight() {
        return getWidth() - AppUtils.dpToPx(getContext(),24f);
    }
}

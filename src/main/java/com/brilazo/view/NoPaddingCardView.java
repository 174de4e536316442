package com.brilazo.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class NoPaddingCardView extends CardView {

    public NoPaddingCardView(Context context) {
        super(context);
        configureCard();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureCard();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureCard();
    }

    private void configureCard() {
        // Content is not inset to avoid the rounded corners.
        setPreventCornerOverlap(false);
        // Below API 21, compat padding makes room for the shadow, which setLayoutParams then
        // offsets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setUseCompatPadding(true);
        }
    }

    // Shrinks the margins by the shadow padding so the card keeps its intended position
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams && layoutParams != getLayoutParams()) {
            final ViewGroup.MarginLayoutParams marginLayoutParams
                    = (ViewGroup.MarginLayoutParams) layoutParams;
            // Each margin drops by padding minus content padding. For example, padding 10 and
            // content padding 4 turn a margin of 16 into 10. The card's own params, set again, were
            // shrunk already and are left as they are.
            marginLayoutParams.bottomMargin -= getPaddingBottom() - getContentPaddingBottom();
            marginLayoutParams.leftMargin -= getPaddingLeft() - getContentPaddingLeft();
            marginLayoutParams.rightMargin -= getPaddingRight() - getContentPaddingRight();
            marginLayoutParams.topMargin -= getPaddingTop() - getContentPaddingTop();
        }
        super.setLayoutParams(layoutParams);
    }
}

/*
 * Draws page dots for a ViewPager: setCount builds one oval view per page, and a page-change
 * listener recolours them as the pager moves. setViewPager should come before setCount, so that
 * the first colouring matches the pager's current item. Without a pager, dot 0 is marked until the
 * first page change.
 */
package com.brilazo.daguzhe.view.autoscrool;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of a ViewPager; the current page's dot is white, the others
 * translucent.
 */
public class IndicatorLinearLayout extends LinearLayout {
    private static final int COLOR_CURRENT = 0xffffffff;
    private static final int COLOR_OTHER = 0x80ffffff;

    private ViewPager viewPager;
    /**
     * Kept as a single instance so that setViewPager can remove exactly the listener it added.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public IndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Follows this pager from now on; the listener is moved, never added twice. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
    }

    /** Makes count dots and marks the pager's current page. */
    public void setCount(int count) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Dots are 6dp wide with 3dp on each side, e.g. 18px and 9px at density 3.
        int size = (int) (6 * density);
        int margin = (int) (3 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // Each dot gets its own drawable, and select depends on that: it casts every child's
            // background to GradientDrawable and recolours it.
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        select(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    /**
     * Colours every dot; a position outside 0..count-1 leaves all of them translucent.
     */
    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? COLOR_CURRENT : COLOR_OTHER);
        }
    }
}

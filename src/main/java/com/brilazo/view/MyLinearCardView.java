/*
 * Card that lays its visible children out as a vertical stack instead of overlapping them.
 * onMeasure takes the width from the width spec's size and sums the measured heights of the
 * visible children, measuring each through measureChild. onLayout then places each visible child
 * directly below the previous one, starting at the top edge.
 */
package com.brilazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MyLinearCardView extends NoPaddingCardView {

    public MyLinearCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing 0 as used space gives every child the full parent spec, so neither the card's
     * padding nor the child's margins reduce a child's size.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {  
         final LayoutParams lp = (LayoutParams) child.getLayoutParams();  
  
         final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, 0,  
                 lp.width);  
         final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, 0,  
                 lp.height);  
         child.measure(childWidthMeasureSpec, childHeightMeasureSpec);  
     }

    // Stacks visible children vertically, one below the other
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // The superclass pass lays the children out first; getHeight below reads the height from
        // that pass, and each child is then moved to its stacked slot. For example, heights 40 and
        // 60 give tops 0 and 40.
        super.onLayout(changed, left, top, right, bottom);

        final int count = getChildCount();

        int iTempHeight = 0;
        for (int i = 0; i < count; i++) {
            final View childView =getChildAt(i);
            if(childView.getVisibility() != GONE){
                final int childHeight = childView.getHeight();
                final LayoutParams lp = (LayoutParams) childView.getLayoutParams();
                childView.layout(lp.leftMargin, iTempHeight, right - left, iTempHeight+childHeight);
                iTempHeight += childHeight;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
  
        int w = 0;  
  
        int h = 0;  
  
        int childCount = getChildCount();
        w = MeasureSpec.getSize(widthMeasureSpec);  
  
        measureChildren(widthMeasureSpec, heightMeasureSpec);  
  
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                h += child.getMeasuredHeight();
            }
        }  
         setMeasuredDimension(w, h);  
    }
}

/*
 * Caps its own height at AppUtils.dpToPx(100) by shrinking the height measure spec before the
 * normal LinearLayout measurement.
 */
package com.brilazo.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brilazo.common.util.AppUtils;

public class MySignParentView extends LinearLayout {


    int maxHeight = 0;

    public MySignParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = AppUtils.dpToPx(context,100f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only a parent size larger than the cap is replaced, and the parent's mode is kept. If
        // the cap is 200px, AT_MOST 300 becomes AT_MOST 200, while AT_MOST 150 is left as is.
        if(maxHeight > 0 && maxHeight < parentHeightSize){
            int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,parentHeightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

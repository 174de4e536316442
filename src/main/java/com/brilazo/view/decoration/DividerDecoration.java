/*
 * Draws a solid bar of fixed pixel height below list rows. getItemOffsets reserves that height
 * under each row that hasDivider accepts, and onDraw paints the bar into exactly that strip, so
 * both must use the same test and the same height or bars would cover rows or leave empty strips.
 * The builder collects height, colour and insets, and build() copies them into final fields, so
 * changing the builder afterwards leaves a built decoration alone. drawLast is the only setting
 * that can change later, and the next layout and draw pass uses it.
 */
package com.brilazo.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of one colour under each row of a vertical list, inset by a left and right padding. The
 * last row gets none unless setDrawLast(true). Sizes are pixels.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    private final int paddingLeft;
    private final int paddingRight;
    private boolean drawLast;

    private DividerDecoration(DividerDecorationBuilder builder) {
        paint.setColor(builder.color);
        height = builder.height;
        paddingLeft = builder.paddingLeft;
        paddingRight = builder.paddingRight;
    }

    public void setDrawLast(boolean drawLast) {
        this.drawLast = drawLast;
    }

    /**
     * Rows whose adapter position is NO_POSITION get no divider. Otherwise every row but the last
     * gets one, or every row when drawLast is set. With 5 items, positions 0 to 3 qualify, and 4
     * only with drawLast.
     */
    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return drawLast || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the row below moves down by height pixels and leaves
        // room for the bar that onDraw paints.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The bar spans the list's content width minus the extra insets. For example, a 360px list
        // with 16px padding on each side and setPadding(10, 10) draws from 26 to 334.
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The bar starts under the child's bottom margin and adds translationY, so it
                // moves with an animating row. For example, bottom 100, margin 0 and translationY
                // 2.4 give top 102 and a 1px bar over 102..103.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }

    /**
     * Defaults: 1px high, light grey, no padding. size/color are the same setters as
     * setHeight/setColor.
     */
    public static class DividerDecorationBuilder {
        private int height = 1;
        private int color = Color.parseColor("#e5e5e5");
        private int paddingLeft;
        private int paddingRight;

        /** The context is not needed: every size is given in pixels. */
        public DividerDecorationBuilder(Context context) {
        }

        public DividerDecorationBuilder setPadding(int left, int right) {
            paddingLeft = left;
            paddingRight = right;
            return this;
        }

        public DividerDecorationBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public DividerDecorationBuilder size(int height) {
            return setHeight(height);
        }

        public DividerDecorationBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public DividerDecorationBuilder color(int color) {
            return setColor(color);
        }

        public DividerDecoration build() {
            return new DividerDecoration(this);
        }
    }
}

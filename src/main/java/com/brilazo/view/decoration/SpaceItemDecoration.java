/*
 * Holds the gap size and which outer edges take part. Subclasses decide a cell's column and
 * whether it sits in the first row, and setCellOffsets turns those into the rect.
 */
package com.brilazo.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

/**
 * Even gaps of one size (pixels) between the cells of a vertical list or grid, so every cell
 * keeps the same width. The start edge is the left of the first column and the top of the first
 * row, the end edge the right of the last column; every cell has the gap below it.
 */
public abstract class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    protected final int space;
    protected boolean startEdgeEnabled;
    protected boolean endEdgeEnabled;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    public void setIncludeEdge(boolean includeEdge) {
        startEdgeEnabled = includeEdge;
        endEdgeEnabled = includeEdge;
    }

    public void setStartEdgeEnabled(boolean enabled) {
        startEdgeEnabled = enabled;
    }

    public void setEndEdgeEnabled(boolean enabled) {
        endEdgeEnabled = enabled;
    }

    /**
     * The gaps of a cell in column (0-based) of spanCount columns: the columns share the inner
     * gaps and the enabled edges, e.g. 2 columns with both edges give the left cell space | space/2
     * and the right one space/2 | space.
     */
    protected void setCellOffsets(Rect outRect, int column, int spanCount, boolean firstRow) {
        // gaps counts the inner gaps plus the enabled edges, and perCell is the width each cell
        // gives up. For example, 3 columns, space 12 and both edges give gaps 4 and perCell 16.
        // Columns 0, 1 and 2 then get left/right 12/4, 8/8 and 4/12, so each inner gap is 4+8 = 12
        // and every cell loses 16px.
        int gaps = spanCount - 1 + (startEdgeEnabled ? 1 : 0) + (endEdgeEnabled ? 1 : 0);
        float perCell = gaps * space * 1f / spanCount;
        float left = (startEdgeEnabled ? space : 0) + column * (space - perCell);
        outRect.left = Math.round(left);
        // Left and right are rounded separately, so a fractional perCell can shift a cell's total
        // by a pixel. For example, with 3 columns of space 10 and no edges, perCell is 6.67 and
        // column 1 gets 3 and 3.
        outRect.right = Math.round(perCell - left);
        outRect.top = firstRow && startEdgeEnabled ? space : 0;
        outRect.bottom = space;
    }
}

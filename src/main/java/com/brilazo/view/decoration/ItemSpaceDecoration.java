/*
 * Overrides the row-wide hook so that, while includeHeader is set, the cell at position 0 gets the
 * gaps of the only column in a first row. Other row-wide cells keep the zero gap that
 * GridSpaceDecoration already set.
 */
package com.brilazo.view.decoration;

import android.graphics.Rect;

/**
 * GridSpaceDecoration that can also give the list header (a row-wide cell at position 0) the
 * edges and the gap below it.
 */
public class ItemSpaceDecoration extends GridSpaceDecoration {
    private boolean includeHeader = true;

    public ItemSpaceDecoration(int space) {
        super(space);
    }

    public void setIncludeHeader(boolean includeHeader) {
        this.includeHeader = includeHeader;
    }

    @Override
    protected void setFullRowOffsets(Rect outRect, int position) {
        if (includeHeader && position == 0) {
            // In one column of one, left is the start-edge gap, right is the end-edge gap, and top
            // is space when the start edge is on.
            setCellOffsets(outRect, 0, 1, true);
        }
    }
}

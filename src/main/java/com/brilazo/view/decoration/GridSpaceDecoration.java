/*
 * Works out each cell's gaps from its place in the grid and passes the arithmetic to
 * SpaceItemDecoration.setCellOffsets. Cells that span the whole row go instead to the overridable
 * setFullRowOffsets hook, which here leaves them at zero.
 */
package com.brilazo.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * SpaceItemDecoration for a GridLayoutManager (or a plain list, as one column). A cell that spans
 * the whole row, such as a list header or the load-more footer, gets no gap.
 */
public class GridSpaceDecoration extends SpaceItemDecoration {

    public GridSpaceDecoration(int space) {
        super(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The rect is zeroed first, so every early return and the empty hook leave a gap of zero.
        outRect.set(0, 0, 0, 0);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanCount = grid.getSpanCount();
            // In a one-column grid every cell spans the row, so the spanCount > 1 test keeps such
            // cells on the normal cell path instead of treating every row as a header.
            if (spanCount > 1 && params.getSpanSize() == spanCount) {
                setFullRowOffsets(outRect, position);
                return;
            }
            // The first row is span group 0 as the grid's lookup counts it. For example, with 3
            // columns and no wide cells, positions 0, 1 and 2 are all in group 0.
            boolean firstRow = grid.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
            setCellOffsets(outRect, params.getSpanIndex(), spanCount, firstRow);
        } else {
            // Any other layout manager counts as one column, in which only position 0 is the first
            // row.
            setCellOffsets(outRect, 0, 1, position == 0);
        }
    }

    /** A row-wide cell (header or footer) gets no gap. */
    protected void setFullRowOffsets(Rect outRect, int position) {
    }
}

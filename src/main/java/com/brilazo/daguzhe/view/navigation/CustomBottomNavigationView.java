/*
 * Bottom tab bar: addItem builds and appends a tab, and that tab's click calls onItemClick with
 * its fixed position. onItemClick either reports a reselect or moves the check and reports a
 * selection. currentSelect alone records which tab is checked, and setSelecItem keeps exactly one
 * item checked. All items should be added before setOnNavavigationClick, so that its first report
 * finds item 0.
 */
package com.brilazo.daguzhe.view.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部Tab栏: a row of equal-width BottomNavigationItemViews, one checked at a time. Item 0
 * starts checked, and the listener hears about it as soon as it is set, since nothing else
 * shows the first tab.
 */
public class CustomBottomNavigationView extends LinearLayout {
    private final List<BottomNavigationItemView> items = new ArrayList<>();
    private int currentSelect = 0;
    private OnItemSelectedListener listener;

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The icons and colours go to BottomNavigationItemView.bind in the order given here.
     */
    public void addItem(String title, int selIcon, int norIcon, int selColor, int norColor) {
        final BottomNavigationItemView item = new BottomNavigationItemView(getContext());
        // The position equals the list index, so tabs are numbered in the order they are added and
        // never renumbered.
        final int position = items.size();
        item.bind(title, selIcon, norIcon, selColor, norColor);
        item.setItemPosition(position);
        // The state_selected entry comes first so it is matched before the empty fallback:
        // selected text takes selColor, any other state norColor.
        item.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}}, new int[] {selColor, norColor}));
        item.setChecked(position == currentSelect);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        items.add(item);
        // Width 0 with weight 1 splits the row evenly among the tabs.
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void onItemClick(int position) {
        // Tapping the current tab reports onItemReselected and leaves the selection as it is.
        if (position == currentSelect) {
            if (listener != null) {
                listener.onItemReselected(position);
            }
            return;
        }
        setSelecItem(position);
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    /** Reports the item checked now (item 0 at start) once, through onItemSelected. */
    public void setOnNavavigationClick(OnItemSelectedListener listener) {
        this.listener = listener;
        if (listener != null && currentSelect < items.size()) {
            listener.onItemSelected(currentSelect);
        }
    }

    public int getCurrenSelect() {
        return currentSelect;
    }

    /** Checks the item and unchecks the old one, without telling the listener. */
    public void setSelecItem(int position) {
        // Ignores the current position and out-of-range ones, so a bad index leaves the check
        // where it was.
        if (position == currentSelect || position < 0 || position >= items.size()) {
            return;
        }
        items.get(currentSelect).setChecked(false);
        items.get(position).setChecked(true);
        currentSelect = position;
    }
}

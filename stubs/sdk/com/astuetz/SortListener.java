// Stand-in for the listener of the app's fork of PagerSlidingTabStrip, which the app implements to
// give the sortable tab its sort and to hear taps on the current tab.
package com.astuetz;

public interface SortListener {
    /**
     * The current sort of the sortable (price) tab, asked with that tab's position, or -1 when
     * unknown; the strip draws the tab's up or down arrow from it.
     */
    int getSortType(int position);

    /** The tab at position was tapped while its page was already the current one. */
    void onTabReselected(int position);
}

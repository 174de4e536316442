// Stand-in for the listener of the app's fork of PagerSlidingTabStrip (its obfuscated name is kept
// because the app implements it under this name).
package com.astuetz;

public interface a_2 {
    /**
     * The current sort of the sortable (price) tab, asked with that tab's position, or -1 when
     * unknown; the strip draws the tab's up or down arrow from it.
     */
    int a(int position);

    /** The tab at position was tapped while its page was already the current one. */
    void b(int position);
}

/*
 * Reports tab taps, separating a new selection from tapping the current one.
 */
package com.brilazo.daguzhe.view.navigation;

public interface OnItemSelectedListener {

    void onItemSelected(int position);

    void onItemReselected(int position);

}

/*
 * Contract for a tab item: background colour, checked state and its view.
 */
package com.brilazo.daguzhe.view.navigation;

import android.view.View;

public interface NavigationItem {

    int getBgColor();

    void setChecked(boolean checked);

    View getView();

}

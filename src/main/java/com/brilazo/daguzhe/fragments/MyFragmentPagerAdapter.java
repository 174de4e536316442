/*
 * Declares an empty abstract PagerAdapter subclass; subclasses must supply every adapter method
 * themselves.
 */
package com.brilazo.daguzhe.fragments;

import android.support.v4.view.PagerAdapter;

public abstract class MyFragmentPagerAdapter extends PagerAdapter {
}

/*
 * Two-method contract letting a header read and change the sort.
 */
package com.brilazo.daguzhe.listener;

/**
 * The home header's sort tabs: the sort in use, and a new sort chosen by the user.
 */
public interface IndexHeadListener {
    int getSortType();

    void setSortType(int sortType);
}

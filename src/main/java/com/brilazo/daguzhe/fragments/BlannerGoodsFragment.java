/*
 * Shows the search list for one banner, set up in two steps: newInstance stores the type and
 * default sort in the arguments, and setSearchArgs adds the keyword and query. onCreate applies
 * the keyword first and then the query as the filter.
 */
package com.brilazo.daguzhe.fragments;

import android.os.Bundle;

/**
 * Goods of a banner's search: the search list for the banner's keyword, with the banner's query
 * string (e.g. "&tmallonly=1") appended as the filter.
 */
public class BlannerGoodsFragment extends SingleListFragment {

    public static BlannerGoodsFragment newInstance() {
        BlannerGoodsFragment fragment = new BlannerGoodsFragment();
        Bundle bundle = new Bundle();
        // The type and sort go into the arguments, so they survive the fragment being recreated.
        bundle.putInt("_type", 1);
        bundle.putInt("_sort_type", SORT_DEFAULT);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Kept in the arguments and read in onCreate, so it must be called before the fragment is
     * added.
     */
    public void setSearchArgs(String keyword, String query) {
        // Requires a fragment created by newInstance; without arguments getArguments() is null and
        // this throws.
        getArguments().putString("_keyword", keyword);
        getArguments().putString("_query", query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyword first: a new keyword clears the filter.
        setKeyword(getArguments().getString("_keyword", ""));
        setFilter(getArguments().getString("_query", ""));
    }
}

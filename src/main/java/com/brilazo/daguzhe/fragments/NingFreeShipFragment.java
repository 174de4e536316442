/*
 * Hosts a CommonFragment built by newNineInstance(true) inside frame_content and passes refresh
 * requests on to it. Two taps on the title within 500 ms call refreshContent, which asks the child
 * to reload its current page. onLeave refreshes every page of the child and records lastLeaveTime.
 * The remaining BaseFragment hooks do nothing here.
 */
package com.brilazo.daguzhe.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.daguzhe.R;

public class NingFreeShipFragment extends BaseFragment {
    /**
     * Time in ms of the last tap that did not trigger a refresh; 0 until the first tap.
     */
    private long lastClickTime;
    private CommonFragment contentFragment;

    public static BaseFragment newInstance() {
        return new NingFreeShipFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nine, container, false);
    }

    View titleView;

    private void setupDoubleClick() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // Example: a tap at 1000 ms stores 1000, and a tap at 1300 ms gives 300 < 500, so
                // it refreshes. The refresh branch leaves lastClickTime at 1000, so a third tap at
                // 1400 ms refreshes as well.
                if (now - lastClickTime < 500) {
                    refreshContent();
                } else {
                    lastClickTime = now;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new child is created each time the view is created, and replace swaps out any child
        // already in frame_content. commitAllowingStateLoss lets the commit run even after state
        // has been saved.
        contentFragment = CommonFragment.newNineInstance(true);
        titleView = view.findViewById(R.id.tv_title);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_content, contentFragment)
                .commitAllowingStateLoss();
        // titleView must be assigned before the listener is attached to it.
        setupDoubleClick();
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void loadFirstPage() {

    }

    @Override
    public void onLeave() {
        // contentFragment is null until onViewCreated, so leaving before then only records the
        // time.
        if (contentFragment != null) {
            contentFragment.refreshAllChildren();
        }
        lastLeaveTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate(String categoryTag, boolean homeOrSub, Object obj) {

    }

    @Override
    public void refreshContent() {
        if (contentFragment != null) {
            contentFragment.refreshCurrentPage();
        }
    }

}

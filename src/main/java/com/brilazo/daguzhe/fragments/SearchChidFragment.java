/*
 * Shows search results for a keyword as swipeable tabs. Each title in R.array.sort_title gets one
 * SingleListFragment with its own sort order, and a MyChoiceView panel offers filters. keyword and
 * selectedChoice are shared with the adapter: createFragment copies them into each new tab. search
 * and the filter listener push changes into tabs that already exist by walking the child fragment
 * manager. ButterKnife must bind in onViewCreated before the adapter is set up and bindListeners
 * runs, since both use the bound views.
 */
package com.brilazo.daguzhe.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.astuetz.SortListener;
import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.view.MyChoiceView;

import java.util.List;

public class SearchChidFragment extends Fragment {

    @BindView(R.id.viewpage)
    ViewPager mViewPager;
    @BindView(R.id.tabstrip)
    PagerSlidingTabStrip mTabStrip;
    @BindView(R.id.mychoice_view)
    MyChoiceView mChoiceView;

    /**
     * Keyword copied into each newly created tab; null until setKeyword or search sets it.
     */
    private String keyword;
    private SortPagerAdapter pagerAdapter;
    private Context context;
    /**
     * Filter chosen in the panel. An empty string means none, and new tabs then keep their default
     * filter.
     */
    private String selectedChoice = "";

    public static SearchChidFragment newInstance() {
        return new SearchChidFragment();
    }

    /**
     * Uses the bound views, so it must run after ButterKnife.bind.
     */
    private void bindListeners() {
        mChoiceView.setOnChoiceListens(new MyChoiceView.FilterListener() {
            @Override
            public void onFilterChosen(String filter) {
                AppUtils.hideKeyboard(getContext(), getActivity().getWindow().getDecorView());
                // An empty filter is ignored and selectedChoice keeps its earlier value.
                if (!TextUtils.isEmpty(filter)) {
                    selectedChoice = filter;
                    // Only the tabs the child manager holds right now get the filter. Tabs created
                    // later read selectedChoice in createFragment.
                    List<Fragment> fs = getChildFragmentManager().getFragments();
                    if (fs != null) {
                        for (Fragment f : fs) {
                            if (f == null) {
                                continue;
                            }
                            if (f instanceof SingleListFragment) {
                                SingleListFragment sf = ((SingleListFragment) f);
                                sf.applyFilter(filter);
                            }
                        }
                    }
                }
            }
        });
        // getSortType ignores position. It reports the sort type of the live tab whose category is
        // 2, or -1 when there is no adapter yet or that tab does not exist.
        mTabStrip.setSortListens(new SortListener() {
            @Override
            public int getSortType(int position) {
                if (pagerAdapter != null) {
                    List<Fragment> fs = getChildFragmentManager().getFragments();
                    if (fs != null) {
                        for (Fragment f : fs) {
                            if (f instanceof SingleListFragment) {
                                if (((SingleListFragment) f).getCategory() == 2) {
                                    return ((SingleListFragment) f).getSortType();
                                }
                            }
                        }
                    }
                }
                return -1;
            }

            @Override
            public void onTabReselected(int position) {
                // Reselecting tab 2 flips its sort: SORT_PRICE becomes SORT_PRICE_REVERSE, and any
                // other type, reverse included, becomes SORT_PRICE. The loop stops at the first
                // matching tab.
                if (position == 2) {
                    if (pagerAdapter != null) {
                        List<Fragment> fs = getChildFragmentManager().getFragments();
                        if (fs != null) {
                            for (Fragment f : fs) {
                                if (f instanceof SingleListFragment) {
                                    if (((SingleListFragment) f).getCategory() == 2) {
                                        int type = ((SingleListFragment) f).getSortType();
                                        ((SingleListFragment) f).changeSortType(type == ListFragment.SORT_PRICE ? ListFragment.SORT_PRICE_REVERSE : ListFragment.SORT_PRICE);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only stores the keyword and clears the filter. Unlike search, it does not reload the tabs
     * that already exist.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        selectedChoice = "";
    }

    public void clearChoice() {
        selectedChoice = "";
        // The live tabs keep their own copy of the filter, which a search of the same keyword reuses.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof SingleListFragment) {
                ((SingleListFragment) f).setFilter("");
            }
        }
    }

    /**
     * An empty keyword is ignored completely. Otherwise every live tab gets the new keyword and
     * reloads its first page. The catch sits outside the loop, so an exception in one tab skips
     * all the tabs after it.
     */
    public void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            selectedChoice = "";
            this.keyword = keyword;
            try {
                List<Fragment> fs = getChildFragmentManager().getFragments();
                if (fs != null) {
                    for (Fragment f : fs) {
                        if (f == null) {
                            continue;
                        }
                        if (f instanceof SingleListFragment) {
                            SingleListFragment sf = ((SingleListFragment) f);
                            sf.setKeyword(this.keyword);
                            sf.loadFirstPage();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void toggleChoiceView() {
        if (mChoiceView.isShowing()) {
            mChoiceView.hide();
        } else {
            mChoiceView.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter constructor reads context, so it must be set before onViewCreated.
        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the pager's page views and detaches the sort listener from the tab strip.
        mViewPager.removeAllViews();
        mTabStrip.setSortListens(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The adapter uses the child manager, so its tabs are the nested fragments that the
        // getChildFragmentManager loops find.
        pagerAdapter = new SortPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // The tab strip takes its labels from getPageTitle and tells the listener when a tab is
        // reselected.
        mTabStrip.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        bindListeners();
    }

    private class SortPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        /**
         * Tab titles from R.array.sort_title; their count is the page count.
         */
        String[] titles;

        public SortPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            titles = context.getResources().getStringArray(R.array.sort_title);
        }

        /**
         * category is set to the position, which is what the listeners compare against 2. The
         * filter is only applied when one is chosen.
         */
        public SingleListFragment createFragment(int position) {
            SingleListFragment fragment = SingleListFragment.newInstance(1, titleToSortType(titles[position]));
            fragment.setCategory(position);
            fragment.setKeyword(keyword);
            if (!TextUtils.isEmpty(selectedChoice)) {
                fragment.setFilter(selectedChoice);
            }
            return fragment;
        }

        /**
         * Maps a tab title to a sort constant by comparing it with string resources. For example,
         * a title equal to msg_title_price gives SORT_PRICE, and an unmatched title gives
         * SORT_DEFAULT.
         */
        public int titleToSortType(String title) {
            if (context.getResources().getString(R.string.msg_title_coupon).equals(title)) {
                return BaseFragment.SORT_COUPON;
            } else if (context.getResources().getString(R.string.msg_title_volume).equals(title)) {
                return BaseFragment.SORT_VOLUME;
            } else if (context.getResources().getString(R.string.msg_title_price).equals(title)) {
                return BaseFragment.SORT_PRICE;
            } else if (context.getResources().getString(R.string.msg_title_new).equals(title)) {
                return BaseFragment.SORT_NEWEST;
            } else {
                return BaseFragment.SORT_DEFAULT;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
            // so pages are destroyed and rebuilt through getItem.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the default detach, the fragment is also removed, so the next getItem builds a
            // fresh tab with the current keyword and filter. This is skipped once the child
            // manager is destroyed.
            super.destroyItem(container, position, object);
            if (position <= getCount()) {
                if (!SearchChidFragment.this.getChildFragmentManager().isDestroyed()) {
                    FragmentTransaction trans = fragmentManager.beginTransaction();
                    trans.remove((Fragment) object);
                    trans.commitAllowingStateLoss();
                }
            }
        }
    }

}

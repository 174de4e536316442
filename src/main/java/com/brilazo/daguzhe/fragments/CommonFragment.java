/*
 * Hosts a ViewPager with one ListFragment tab for each title in R.array.sort_title, and a
 * PagerSlidingTabStrip above it. Factory arguments choose the category ids and the nine or coupon
 * flags, and onCreate copies them into fields that TabPagerAdapter passes to every tab it creates.
 * Each tab's sort order comes from its title, the tab at index 2 toggles between ascending and
 * descending price when tapped again, and the parent can either scroll the current tab or reload
 * all tabs.
 */
package com.brilazo.daguzhe.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.astuetz.SortListener;
import com.brilazo.daguzhe.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonFragment extends Fragment {
    @BindView(R.id.viewpage)
    ViewPager mViewPager;
    @BindView(R.id.tabstrip)
    PagerSlidingTabStrip mTabStrip;
    private TabPagerAdapter pagerAdapter;
    private String id;
    private String parentId;
    private Context context;
    private boolean isNine = false;
    private boolean isConpun = false;

    /**
     * Sets up a category-scoped list with both flags false. All three factories write the same
     * bundle keys, so onCreate can read them without checking.
     */
    public static CommonFragment newInstance(String id, String parentId) {
        CommonFragment fragment = new CommonFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_id", id);
        bundle.putString("_parentId", parentId);
        bundle.putBoolean("_is_nine", false);
        bundle.putBoolean("_is_conpun", false);
        bundle.putBoolean("_is_search", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses empty ids, so only the nine flag selects the data.
     */
    public static CommonFragment newNineInstance(boolean isNine) {
        CommonFragment fragment = new CommonFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_id", "");
        bundle.putString("_parentId", "");
        bundle.putBoolean("_is_nine", isNine);
        bundle.putBoolean("_is_conpun", false);
        bundle.putBoolean("_is_search", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CommonFragment newConpunInstance(boolean isConpun, String parentId) {
        CommonFragment fragment = new CommonFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_id", "");
        bundle.putString("_parentId", parentId);
        bundle.putBoolean("_is_nine", false);
        bundle.putBoolean("_is_conpun", isConpun);
        bundle.putBoolean("_is_search", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Scrolls the visible tab's list to the top through scrollToTop. It does nothing until the
     * pager and adapter exist.
     */
    public void refreshCurrentPage() {
        if (pagerAdapter != null && mViewPager != null) {
            int currentItem = mViewPager.getCurrentItem();
            ListFragment fragment = pagerAdapter.getListFragment(currentItem);
            if (fragment != null && fragment instanceof BaseFragment) {
                fragment.scrollToTop();
            }
        }
    }

    /**
     * Reloads page 1 in every child fragment that is a BaseFragment. Null entries that the child
     * manager may return are skipped.
     */
    public void refreshAllChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && f instanceof BaseFragment) {
                    ((BaseFragment) f).loadFirstPage();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments().getString("_id");
        parentId = getArguments().getString("_parentId");
        isNine = getArguments().getBoolean("_is_nine");
        isConpun = getArguments().getBoolean("_is_conpun");
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the pages and drops the sort listener, so the tab strip no longer calls into
        // this fragment's adapter.
        mViewPager.removeAllViews();
        mTabStrip.setSortListens(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mTabStrip.setViewPager(mViewPager);
        // The tab strip's listener asks each tab for its sort type, and returns -1 when there is
        // no adapter yet.
        mViewPager.setCurrentItem(0);
        mTabStrip.setSortListens(new SortListener() {
            @Override
            public int getSortType(int position) {
                return pagerAdapter != null ? pagerAdapter.getListFragment(position).getSortType() : -1;
            }

            @Override
            public void onTabReselected(int position) {
                // Tapping tab 2 again flips between its two price orders
                if (position == 2) {
                    if (pagerAdapter != null) {
                        ListFragment fragment = pagerAdapter.getListFragment(position);
                        int type = fragment.getSortType();
                        // Any type other than SORT_PRICE, including SORT_PRICE_REVERSE, becomes
                        // SORT_PRICE. So the first repeat tap on a tab in another mode starts with
                        // ascending price.
                        fragment.setSortType(type == ListFragment.SORT_PRICE ? ListFragment.SORT_PRICE_REVERSE : ListFragment.SORT_PRICE);
                    }
                }
            }
        });
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds one fragment per tab, keyed by title, so two tabs with the same title would share
         * one fragment.
         */
        private Map<CharSequence, ListFragment> fragmentCache = new HashMap<>();
        /**
         * Read when the adapter is built, which relies on onCreate having already set context.
         */
        String[] titles = context.getResources().getStringArray(R.array.sort_title);

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Matches the title against four string resources and falls back to SORT_DEFAULT for any
         * other title.
         */
        public int sortTypeFor(String title) {
            return context.getResources().getString(R.string.msg_title_coupon).equals(title) ? ListFragment.SORT_COUPON :
                    context.getResources().getString(R.string.msg_title_volume).equals(title) ? ListFragment.SORT_VOLUME :
                            context.getResources().getString(R.string.msg_title_price).equals(title) ? ListFragment.SORT_PRICE :
                                    context.getResources().getString(R.string.msg_title_new).equals(title) ? ListFragment.SORT_NEWEST : ListFragment.SORT_DEFAULT;
        }

        /**
         * Creates a tab's fragment on first request with this fragment's id, parentId and flags,
         * then returns the same instance afterwards.
         */
        public ListFragment getListFragment(int position) {
            String name = titles[position];
            ListFragment fragment = fragmentCache.get(name);
            if (fragment == null) {
                fragment = ListFragment.newInstance(id, parentId, sortTypeFor(name), isNine, isConpun);
                fragmentCache.put(name, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // With no title array, the pager shows no tabs.
            return titles != null ? titles.length : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return getListFragment(position);
        }

        /**
         * The pager reuses a page the child manager still holds (after the view is recreated) and
         * calls getItem only for new ones, so the page it shows is the one cached.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ListFragment fragment = (ListFragment) super.instantiateItem(container, position);
            fragmentCache.put(titles[position], fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}

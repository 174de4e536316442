/*
 * Builds the home-list header: a banner pager with a page indicator, a grid of categories and a
 * row of sort tabs. Tab clicks are reported to an IndexHeadListener, which owns the current sort
 * type; the holder only reads that type back and highlights the tapped tab. bind installs fresh
 * adapters only when it receives a different HomeData object, so rebinding the same object leaves
 * the pager and grid untouched. A banner click opens a product detail, a search or a web page
 * depending on the banner's type.
 */
package com.brilazo.daguzhe.view.viewhold;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.ClassDetailActivity;
import com.brilazo.daguzhe.activitys.CommonActivity;
import com.brilazo.daguzhe.activitys.DetailActivity;
import com.brilazo.daguzhe.activitys.WebActivity;
import com.brilazo.daguzhe.adapter.LoadMoreAdapter;
import com.brilazo.daguzhe.model.Banner;
import com.brilazo.daguzhe.model.Category;
import com.brilazo.daguzhe.model.HomeData;
import com.brilazo.daguzhe.listener.IndexHeadListener;
import com.brilazo.daguzhe.fragments.BaseFragment;
import com.brilazo.daguzhe.view.autoscrool.IndicatorLinearLayout;

import java.util.List;

public class IndexHeadViewHold extends LoadMoreAdapter.HeadViewHolder {

    /**
     * Pager adapter that inflates one image page per banner and returns the page view itself as
     * the page key.
     */
    static class BannerPagerAdapter extends PagerAdapter {

        private List<Banner> banners;
        private Context context;
        private int width;
        private int height;

        public BannerPagerAdapter(List<Banner> banners, Context context) {
            this.banners = banners;
            this.context = context;
            width = context.getResources().getDisplayMetrics().widthPixels;
            // Banner height keeps a 1080 by 486 ratio to the screen width, rounded up; a
            // 750-pixel-wide screen gives 750 × 486 / 1080 = 337.5, so 338.
            height = (int) Math.ceil(width * 486 * 1.0f / 1080f);
        }

        public Banner getItemAt(int position) {
            return banners.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the Glide request before removing the page stops a pending load from
            // landing in a discarded view and releases the image it holds.
            ImageView imageView = ((View) object).findViewById(R.id.banner);
            Glide.with(context).clear(imageView);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list counts as no pages, so getItemAt is never reached with a null list.
            return banners == null ? 0 : banners.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = View.inflate(context, R.layout.banner_item_layout, null);
            final ImageView imageView = view.findViewById(R.id.banner);
            final Banner banner = getItemAt(position);
            // A null banner still gets a page, but with no image and a click that does nothing.
            if (banner != null) {
                Glide.with(context).load(banner.image).apply(RequestOptions.overrideOf(width, height)).into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (banner == null) {
                        return;
                    }
                    // Type 2 opens the banner's product and type 3 starts a search with its
                    // keyword and query. Any other type opens onclickParam in WebActivity.
                    switch (banner.type) {
                        case 2:
                            DetailActivity.start(imageView.getContext(), banner.merchandise);
                            break;
                        case 3:
                            CommonActivity.startWithSearch(imageView.getContext(), 6, banner.keyword, banner.query);
                            break;
                        default:
                            WebActivity.start(imageView.getContext(), banner.onclickParam);
                            break;
                    }
                }
            });
            // The page has to be attached here, since ViewPager only shows what instantiateItem
            // adds to the container.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This matches because instantiateItem returns the inflated view as its key object.
            return view == ((View) object);
        }
    }

    /**
     * Grid adapter for categories that reuses cell views through an ItemHolder kept in each view's
     * tag.
     */
    static class CategoryGridAdapter extends BaseAdapter {
        private List<Category> items;
        private Context context;

        public CategoryGridAdapter(List<Category> data, Context context) {
            this.items = data;
            this.context = context;
        }

        public Category getItemAt(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used to track cells, so every item reports 0.
            return 0;
        }

        static class ItemHolder {
            ImageView thumbView;
            TextView titleView;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder itemHolder;
            // A null view means a new cell, so it is inflated and its children are cached in the
            // tag. Otherwise the cached holder is reused and findViewById is not repeated.
            if (view == null) {
                view = View.inflate(context, R.layout.class_item_layout, null);
                itemHolder = new ItemHolder();
                itemHolder.thumbView = view.findViewById(R.id.img_thumb);
                itemHolder.titleView = view.findViewById(R.id.tv_title);
                view.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) view.getTag();
            }
            final Category category = getItemAt(i);
            if (category != null) {
                itemHolder.titleView.setText(category.title);
                // category.category is the image source for the cell thumbnail.
                Glide.with(context).load(category.category).into(itemHolder.thumbView);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClassDetailActivity.start(view.getContext(), category.webPath, category.title);
                    }
                });
            }
            return view;
        }
    }

    @BindView(R.id.viewpage)
    ViewPager mViewPager;
    @BindView(R.id.gridview)
    GridView gridView;
    /**
     * Each tab other than price asks the listener to change only when it is not already in that
     * sort, so tapping the active tab does not reset it. The highlight is refreshed in every case,
     * after the listener has been updated.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_recommand:
                    if (sortListener != null && sortListener.getSortType() != BaseFragment.SORT_RECOMMEND) {
                        sortListener.setSortType(BaseFragment.SORT_RECOMMEND);
                    }
                    break;
                case R.id.tv_volume:
                    if (sortListener != null && sortListener.getSortType() != BaseFragment.SORT_VOLUME) {
                        sortListener.setSortType(BaseFragment.SORT_VOLUME);
                    }
                    break;
                case R.id.lin_price:
                    if (IndexHeadViewHold.this.sortListener != null) {
                        int state = IndexHeadViewHold.this.sortListener.getSortType();
                        // price tab toggles between its two orders
                        if (state == BaseFragment.SORT_PRICE || state == BaseFragment.SORT_PRICE_REVERSE) {
                            if (state == BaseFragment.SORT_PRICE) {
                                IndexHeadViewHold.this.sortListener.setSortType(BaseFragment.SORT_PRICE_REVERSE);
                            } else if (state == BaseFragment.SORT_PRICE_REVERSE) {
                                IndexHeadViewHold.this.sortListener.setSortType(BaseFragment.SORT_PRICE);
                            }
                        } else {
                            // Coming from any other sort, the price tab starts with SORT_PRICE,
                            // which shows the forward arrow.
                            IndexHeadViewHold.this.sortListener.setSortType(BaseFragment.SORT_PRICE);
                        }
                    }
                    break;
                case R.id.tv_new:
                    if (sortListener != null && sortListener.getSortType() != BaseFragment.SORT_NEWEST) {
                        sortListener.setSortType(BaseFragment.SORT_NEWEST);
                    }
                    break;
                case R.id.tv_coupon:
                    if (sortListener != null && sortListener.getSortType() != BaseFragment.SORT_COUPON) {
                        sortListener.setSortType(BaseFragment.SORT_COUPON);
                    }
                    break;
            }
            // This runs after setSortType, so updateTabs reads the updated sort type when it picks
            // the price arrow.
            updateTabs(v.getId());
        }
    };
    @BindView(R.id.rl_banner)
    View mBannerParentView;
    @BindView(R.id.indicator)
    IndicatorLinearLayout mIndicator;
    @BindView(R.id.tv_recommand)
    View mRecommandView;
    @BindView(R.id.tv_volume)
    View mVolumeView;
    @BindView(R.id.lin_price)
    View mPriceView;
    @BindView(R.id.tv_new)
    View mNewsView;
    @BindView(R.id.tv_coupon)
    View mCoupon;
    @BindView(R.id.img_sort_type)
    ImageView mSortTypeView;
    /**
     * Computed from the same 1080 by 486 ratio as in BannerPagerAdapter and applied to the banner
     * parent, so the parent matches the size Glide loads banner images at.
     */
    private int bannerHeight;
    private int screenWidth;
    private BannerPagerAdapter bannerAdapter;
    private CategoryGridAdapter categoryAdapter;
    private IndexHeadListener sortListener;
    /**
     * Last HomeData installed by bind, compared by reference to skip rebuilding the adapters.
     */
    private HomeData headData;
    private Context context;

    public IndexHeadViewHold(View itemView, IndexHeadListener listener) {
        super(itemView);
        this.context = itemView.getContext();
        ButterKnife.bind(this, itemView);
        this.sortListener = listener;
        // All five tabs share one listener, which tells them apart by view id.
        mRecommandView.setOnClickListener(tabClickListener);
        mVolumeView.setOnClickListener(tabClickListener);
        mPriceView.setOnClickListener(tabClickListener);
        mNewsView.setOnClickListener(tabClickListener);
        mCoupon.setOnClickListener(tabClickListener);
        // Starts with the recommend tab highlighted without asking the listener, so the price
        // arrow stays hidden.
        updateTabs(R.id.tv_recommand);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        bannerHeight = (int) Math.ceil(screenWidth * 486 * 1.0f / 1080f);
    }

    private void updateTabs(int id) {
        mRecommandView.setSelected(R.id.tv_recommand == id);
        mVolumeView.setSelected(R.id.tv_volume == id);
        mPriceView.setSelected(R.id.lin_price == id);
        mNewsView.setSelected(R.id.tv_new == id);
        mCoupon.setSelected(R.id.tv_coupon == id);
        // Only the price tab shows the arrow. It is backward for SORT_PRICE_REVERSE and forward
        // otherwise, tinted in the primary color at 16dp; with no listener the arrow is hidden.
        if (id == R.id.lin_price) {
            mSortTypeView.setVisibility(View.VISIBLE);
            if (sortListener != null) {
                int state = sortListener.getSortType();
                ViewUtils.setTintedIcon(mSortTypeView, R.id.img_sort_type
                        , state == BaseFragment.SORT_PRICE_REVERSE ? R.raw.ic_backward_16px : R.raw.ic_forward_16px
                        , ContextCompat.getColor(context, R.color.colorPrimary), AppUtils.dpToPx(context, 16));
            } else {
                mSortTypeView.setVisibility(View.GONE);
            }

        } else {
            mSortTypeView.setVisibility(View.GONE);
        }
    }

    public void bind(HomeData model) {
        // A null model keeps the current header, and the same instance again is skipped by the
        // reference check, which also keeps the pager on its current page.
        if (model != null && model != headData) {
            headData = model;
            bannerAdapter = new BannerPagerAdapter(model.banners, itemView.getContext());
            categoryAdapter = new CategoryGridAdapter(model.categories, itemView.getContext());
            mBannerParentView.getLayoutParams().height = bannerHeight;
            mViewPager.setAdapter(bannerAdapter);
            gridView.setAdapter(categoryAdapter);
            // The indicator is attached to the pager and then given the new adapter's page count,
            // which is 0 when there are no banners.
            mIndicator.setViewPager(mViewPager);
            mIndicator.setCount(bannerAdapter.getCount());
        }
    }

}

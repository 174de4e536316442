// Stand-in for the app's fork of PagerSlidingTabStrip (the served 1.0.1 has no setSortListens): a
// scrolling row of one tab per page title of a ViewPager's adapter. The current page's tab is
// selected (its text takes the selected colour of android:textColor, and a line is drawn under
// it); tapping a tab shows its page, and tapping the current page's tab again tells the sort
// listener (onTabReselected). The sortable tab, position 2 (the price tab), shows an arrow for the
// sort the listener reports (getSortType): pointing down (drawable level 1) for descending price,
// up (level 0) for any other sort, none for -1.
package com.astuetz;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    /** The only tab with a sort arrow. */
    private static final int SORT_TAB_POSITION = 2;
    /** The app's sort code for descending price; the arrow points down for it. */
    private static final int SORT_PRICE_DESCENDING = 5;
    private static final int SORT_UNKNOWN = -1;
    /** What the sort tab shows; ARROW_UP and ARROW_DOWN are also the arrow drawable's level. */
    private static final int ARROW_NONE = -1;
    private static final int ARROW_UP = 0;
    private static final int ARROW_DOWN = 1;

    private static final int DEFAULT_TEXT_COLOR = 0xFF666666;
    private static final int DEFAULT_SELECTED_COLOR = 0xFFFF5000;

    private final LinearLayout tabsContainer;
    private final ColorStateList textColors;
    private final float textSizePx;
    private final int tabPaddingPx;
    private final int indicatorHeightPx;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private PagerAdapter observedAdapter;
    private SortListener sortListener;
    private int currentPosition;
    /** The arrow the sort tab shows now, to touch the tab only on a change. */
    private int shownArrow = ARROW_NONE;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                updateSortArrow();
            }
        }
    };

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        tabPaddingPx = (int) (12 * density + 0.5f);
        indicatorHeightPx = (int) (2 * density + 0.5f);

        // android:textSize and android:textColor (a colour list with a selected state) may come
        // from the layout; the array is in attribute id order.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textSize, android.R.attr.textColor});
        textSizePx = a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        ColorStateList colors = a.getColorStateList(1);
        a.recycle();
        textColors = colors != null ? colors : new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{DEFAULT_SELECTED_COLOR, DEFAULT_TEXT_COLOR});
        indicatorPaint.setColor(textColors.getColorForState(
                new int[]{android.R.attr.state_selected}, DEFAULT_SELECTED_COLOR));

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows one tab per page of the pager's adapter; set the adapter first. */
    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
            observedAdapter = null;
        }
        pager = viewPager;
        if (pager != null) {
            // The strip adds its own listener, so other listeners on the pager keep working. The
            // public PagerSlidingTabStrip instead calls setOnPageChangeListener on the pager,
            // which replaces any listener there, and passes events on to a listener set through
            // the strip; this stub has no such method.
            pager.addOnPageChangeListener(pageListener);
            observedAdapter = pager.getAdapter();
            if (observedAdapter != null) {
                observedAdapter.registerDataSetObserver(adapterObserver);
            }
        }
        notifyDataSetChanged();
    }

    /** Null clears the listener (and the arrow). */
    public void setSortListens(SortListener listener) {
        sortListener = listener;
        updateSortArrow();
    }

    /** Rebuilds the tabs from the adapter's page titles. */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        shownArrow = ARROW_NONE;
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            tabsContainer.addView(createTab(i, title != null ? title : ""),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(pager != null ? pager.getCurrentItem() : 0);
    }

    private TextView createTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        tab.setTextColor(textColors);
        tab.setPadding(tabPaddingPx, 0, tabPaddingPx, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(position);
            }
        });
        return tab;
    }

    private void onTabClicked(int position) {
        if (pager == null) {
            return;
        }
        if (position == pager.getCurrentItem()) {
            if (sortListener != null) {
                sortListener.onTabReselected(position);
            }
            updateSortArrow();
        } else {
            pager.setCurrentItem(position);
        }
    }

    private void selectTab(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        updateSortArrow();
        scrollToTab(position);
        invalidate();
    }

    private void scrollToTab(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    private void updateSortArrow() {
        if (tabsContainer.getChildCount() <= SORT_TAB_POSITION) {
            return;
        }
        int sort = sortListener != null ? sortListener.getSortType(SORT_TAB_POSITION) : SORT_UNKNOWN;
        int arrow = sort == SORT_UNKNOWN ? ARROW_NONE : sort == SORT_PRICE_DESCENDING ? ARROW_DOWN : ARROW_UP;
        if (arrow == shownArrow) {
            return;
        }
        shownArrow = arrow;
        TextView tab = (TextView) tabsContainer.getChildAt(SORT_TAB_POSITION);
        Drawable drawable = null;
        if (arrow != ARROW_NONE) {
            drawable = new ArrowDrawable(textColors, (int) (textSizePx * 0.6f));
            drawable.setLevel(arrow);
        }
        tab.setCompoundDrawablePadding(tabPaddingPx / 3);
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        // The line moves to the selected tab only when a page is selected, so it jumps rather than
        // sliding during a swipe. The public PagerSlidingTabStrip tracks the page scroll offset in
        // onPageScrolled and draws the line between the two tabs.
        int left = tabsContainer.getLeft() + tab.getLeft();
        int right = tabsContainer.getLeft() + tab.getRight();
        canvas.drawRect(left, getHeight() - indicatorHeightPx, right, getHeight(), indicatorPaint);
    }

    /** A small triangle in the tab's text colour: level 0 points up, level 1 down. */
    private static class ArrowDrawable extends Drawable {
        private final ColorStateList colors;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowDrawable(ColorStateList colors, int size) {
            this.colors = colors;
            this.size = size;
            paint.setColor(colors.getDefaultColor());
        }

        @Override
        public void draw(Canvas canvas) {
            float left = getBounds().left;
            float top = getBounds().top;
            float width = getBounds().width();
            float height = getBounds().height();
            path.reset();
            if (getLevel() == ARROW_DOWN) {
                path.moveTo(left, top + height * 0.25f);
                path.lineTo(left + width, top + height * 0.25f);
                path.lineTo(left + width / 2, top + height * 0.75f);
            } else {
                path.moveTo(left, top + height * 0.75f);
                path.lineTo(left + width, top + height * 0.75f);
                path.lineTo(left + width / 2, top + height * 0.25f);
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        protected boolean onLevelChange(int level) {
            invalidateSelf();
            return true;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            int color = colors.getColorForState(state, colors.getDefaultColor());
            if (color == paint.getColor()) {
                return false;
            }
            paint.setColor(color);
            invalidateSelf();
            return true;
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

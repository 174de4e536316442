/*
 * A category grid panel, four cells per row, whose content expands from zero height to a height
 * computed from the row count and collapses back when dismissed. setData stores the list, sizes
 * contentHeight and feeds the adapter. setCurrentMode moves the selected look, the selected state
 * plus a fake-bold title, between visible cells, and bind applies the same look whenever rows are
 * rebound. Tapping a cell reports its webPath to the ModeSelectListener and then hides. The close
 * row and any touch the overlay itself receives also hide. show and hide pair a fade of the whole
 * view with expandContent and collapseContent on the content.
 */
package com.brilazo.daguzhe.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.adapter.LoadMoreAdapter;
import com.brilazo.daguzhe.model.Category;
import com.brilazo.view.decoration.GridSpaceDecoration;
import com.brilazo.view.decoration.SpaceItemDecoration;

import java.util.List;

public class MyClassMoreView extends FrameLayout {
    private Context context;
    private View contentView;
    private int screenWidth;
    /**
     * Stays 0 until setData runs, and the expand animation then has nothing to grow to.
     */
    private int contentHeight;
    private ModeAdapter adapter;
    /**
     * Set by setData; getSelectPos iterates it, so setCurrentMode needs setData to have run first.
     */
    List<Category> categories;
    private RecyclerView modeList;
    public MyClassMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        addView(createView());
    }

    private ModeSelectListener modeListener;

    /**
     * Acts only when the position is on screen, mapping it to a child index by subtracting the
     * first visible position (first 4, position 6 gives child 2); cells off screen get the right
     * look from bind when they are rebound.
     */
    private void deselectItem(int position) {
        GridLayoutManager glm = (GridLayoutManager) modeList.getLayoutManager();
        int firstPosition = glm.findFirstVisibleItemPosition();
        int lastPosition = glm.findLastVisibleItemPosition();
        for (int i = firstPosition; i <= lastPosition; i++) {
            if (i == position) {
                View view = modeList.getChildAt(i - firstPosition);
                if (view != null) {
                    view.setSelected(false);
                    if (view.findViewById(R.id.tv_mode_title) != null) {
                        TextView titleView = (TextView) view.findViewById(R.id.tv_mode_title);
                        if (titleView != null) {
                            titleView.getPaint().setFakeBoldText(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts at targetHeight and grows toward contentHeight. With target 0 and full 300, time 0.5
     * gives 150. With target 50 and time 0.9, 270 + 50 = 320 is clamped to 300. The final frame
     * always sets exactly the full height.
     */
    private void expandContent(final View view, final int targetHeight) {
        final int fullHeight = contentHeight;
        view.getLayoutParams().height = targetHeight;
        view.setVisibility(VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int height = interpolatedTime == 1 ? fullHeight : (int) (fullHeight * interpolatedTime + targetHeight);
                if (height >= fullHeight) {
                    height = fullHeight;
                }
                view.getLayoutParams().height = height;
                // Changing the layout params alone does not remeasure the view, so each frame
                // requests a new layout.
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation system that each frame changes the view's size.
                return true;
            }
        };
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    private void selectItem(int position) {
        GridLayoutManager glm = (GridLayoutManager) modeList.getLayoutManager();
        int firstPosition = glm.findFirstVisibleItemPosition();
        int lastPosition = glm.findLastVisibleItemPosition();
        for (int i = firstPosition; i <= lastPosition; i++) {
            if (i == position) {
                View view = modeList.getChildAt(i - firstPosition);
                if (view != null) {
                    view.setSelected(true);
                    if (view.findViewById(R.id.tv_mode_title) != null) {
                        TextView titleView = (TextView) view.findViewById(R.id.tv_mode_title);
                        if (titleView != null)
                            titleView.getPaint().setFakeBoldText(true);
                    }
                }
            }
        }
    }

    private boolean hiding = false;
    boolean collapsing = false;

    /**
     * Shrinks the view from contentHeight to targetHeight; collapsing keeps a second call from
     * starting another run.
     */
    private void collapseContent(final View view, final int targetHeight) {
        if (!collapsing) {
            collapsing = true;
            final int fullHeight = contentHeight;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        view.getLayoutParams().height = targetHeight;
                        view.requestLayout();
                        return;
                    }
                    // With full 300, time 0.25 gives 300 - 75 = 225; the next line keeps the
                    // height from going below the target.
                    int height = fullHeight - (int) (fullHeight * interpolatedTime);
                    height = height > targetHeight ? height : targetHeight;
                    view.getLayoutParams().height = height;
                    view.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Sets the whole panel, not only the content, to GONE, so isShowing becomes
                    // false.
                    setVisibility(View.GONE);
                    collapsing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(200);
            view.startAnimation(animation);
        }
    }

    private View createView() {
        // Inflated with a null parent, so layout_ attributes on the root of the layout file are
        // not applied, and addView gives it default params.
        View layout = LayoutInflater.from(context).inflate(R.layout.popu_more_mode_layout, null);
        modeList = (RecyclerView) layout.findViewById(R.id.gridView);
        SpaceItemDecoration decoration = new GridSpaceDecoration(1);
        decoration.setEndEdgeEnabled(true);
        decoration.setStartEdgeEnabled(true);
        modeList.addItemDecoration(decoration);
        contentView = layout.findViewById(R.id.lin_content);
        View closeView = layout.findViewById(R.id.lin_close_more);
        ViewUtils.setTintedIcon(layout, R.id.img_dir_up, R.raw.ic_up_36px, ContextCompat.getColor(context, R.color.color_goods_title), AppUtils.dpToPx(context, 16.0F));
        // Four columns, matching the row count used in setData.
        modeList.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new ModeAdapter(context, modeList);
        modeList.setAdapter(adapter);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyClassMoreView.this.hide();
            }
        });
        // Touches that no child consumes land here, hide the panel, and are consumed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyClassMoreView.this.hide();
                return true;
            }
        });
        return layout;
    }

    private class ModeAdapter extends LoadMoreAdapter<Category> {

        public ModeAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
            // Disables footer and header, so only category cells are shown.
            setFooterEnabled(false);
            setHeaderEnabled(false);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_more_mode_layout, parent, false);
            return new ModeViewHolder(view);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ModeViewHolder) {
                ((ModeViewHolder) holder).bind(getItem(position));
            }
        }

        class ModeViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public ModeViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_mode_title);
            }

            public void bind(final Category category) {
                titleView.setText(category.title);
                // Derives the selected look from currentMode rather than from the recycled view,
                // so cells that are rebound, as after show's notifyDataSetChanged, match the
                // current mode.
                titleView.setSelected(category.id == currentMode);
                titleView.getPaint().setFakeBoldText(category.id == currentMode);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is optional, but the panel hides on every tap.
                        if (modeListener != null) {
                            modeListener.onModeSelected(category.webPath);
                        }
                        MyClassMoreView.this.hide();
                    }
                });
            }
        }
    }

    public void show() {
        // Reset so hide() works even if this show interrupted a running hide or collapse.
        hiding = false;
        collapsing = false;
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
                // Rebinds every cell as the fade starts, so the selection matches currentMode.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
        expandContent(contentView, 0);
    }

    public void hide() {
        // Runs only while the view is VISIBLE and no fade-out is already running.
        if (!hiding && isShowing()) {
            hiding = true;
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            // This fade lasts 280 ms, longer than the 200 ms collapse.
            animation.setDuration(280);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.INVISIBLE);
                    hiding = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(animation);
            collapseContent(contentView, 0);
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    private int currentMode;

    /**
     * For ids [3, 7, 9] with currentMode 7, setting 9 deselects position 1 and selects position 2.
     * An id not in the list gives -1, and no cell is selected.
     */
    public void setCurrentMode(int mode) {
        int oldpos = getSelectPos();
        if (oldpos != -1) {
            deselectItem(oldpos);
        }
        this.currentMode = mode;
        selectItem(getSelectPos());
    }

    /**
     * Returns the first index whose id matches, or -1.
     */
    private int getSelectPos() {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id == currentMode) {
                return i;
            }
        }
        return -1;
    }

    public void setData(List<Category> data) {
        this.categories = data;
        // Rounds up to whole rows of four: 10 items give 3 rows, and 8 give 2.
        int rows = (data.size() % 4 != 0) ? data.size() / 4 + 1 : data.size() / 4;
        // Each row is 42dp plus a fixed 35dp; for example, 3 rows give 161dp. Call this before
        // show so the expand has a target.
        contentHeight = rows * AppUtils.dpToPx(context,42.0F) + AppUtils.dpToPx(context,35.0F);
        adapter.setItems(data);
    }

    public interface ModeSelectListener {
        /**
         * Receives the tapped category's webPath.
         */
        void onModeSelected(String fragment);
    }

    public void setModeSelectListens(ModeSelectListener modeListener) {
        this.modeListener = modeListener;
    }
}

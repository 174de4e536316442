/*
 * A bottom-tab item that inflates an icon-and-label layout, tints its icon through ImageLoader,
 * and moves the icon and rescales the label when its checked state changes. bind stores the title,
 * icon resources and colours that setChecked later reads, so it must run first; setShiftingMode
 * should also be set before the first setChecked. The first setChecked places everything directly,
 * and later calls animate from the previous state, tracked by the initialized flag.
 */
package com.brilazo.daguzhe.view.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PointerIconCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.daguzhe.R;

/**
 * 底部Tab item
 */
public class BottomNavigationItemView extends FrameLayout implements NavigationItem {

    /**
     * Never reassigned here, so when shifting mode is off the labelled branch of setChecked always
     * runs.
     */
    private boolean labelsEnabled = true;
    private TextView labelView;
    private ImageView iconView;
    private int selectedColor;
    private int unselectedColor;
    /**
     * Stays -1 until setItemPosition is called.
     */
    private int itemPosition = -1;
    private int iconRes;
    /**
     * -1 means there is no separate unchecked icon, so setChecked tints iconRes in both states.
     */
    private int unselectedIconRes = -1;
    private int animationDuration = 200;
    private int iconSize;
    /**
     * False until the first setChecked, which then jumps straight to the target layout instead of
     * animating.
     */
    private boolean initialized;
    private boolean shiftingMode;
    private int selectedDrawable;
    private int unselectedDrawable;
    /**
     * When true, setChecked swaps selectedDrawable and unselectedDrawable instead of tinting
     * resources; bind resets it to false.
     */
    private boolean useDrawables = false;
    private int bgColor;
    /**
     * The icon's top margin is selectedTopMargin (6dp) when unchecked and selectedTopMargin -
     * topMarginDelta (4dp) when checked.
     */
    private int selectedTopMargin;
    private int topMarginDelta;
    private float selectedScale;
    private float unselectedScale;

    public BottomNavigationItemView(Context context) {
        super(context);
        Resources r = getResources();
        int unselectedLabelSize = r.getDimensionPixelSize(R.dimen.text_unselect_size);
        int selectedLabelSize = r.getDimensionPixelSize(R.dimen.text_select_size);
        selectedTopMargin = AppUtils.dpToPx(getContext(), 6f);
        topMarginDelta = AppUtils.dpToPx(getContext(), 2f);
        // The 1f forces float division; for example, label sizes of 14px selected and 12px
        // unselected give selectedScale ≈ 1.167 and unselectedScale ≈ 0.857, and unchecked labels
        // are drawn at unselectedScale of their laid-out size.
        selectedScale = selectedLabelSize * 1f / unselectedLabelSize;
        unselectedScale = unselectedLabelSize * 1f / selectedLabelSize;
        // attachToRoot is true, so the children become part of this FrameLayout, and the
        // findViewById lookups below depend on that.
        LayoutInflater.from(context).inflate(R.layout.tab_bottom_navigation_layout, this, true);
        setBackgroundResource(R.drawable.bg_nativgation_item);
        iconView = (ImageView) findViewById(R.id.icon);
        labelView = (TextView) findViewById(R.id.tv_lable);
        // The 24dp size is used as the icon's decode size and as the label pivot fallback before
        // layout.
        iconSize = AppUtils.dpToPx(context, 24f);
    }

    /**
     * Gives the icon its unchecked tint without touching margins or label scale, which are set on
     * the first setChecked.
     */
    public void bind(String title, int icon, int unselectedIcon, int activeColor, int inactiveColor) {
        labelView.setText(title);
        // Same image choice as the unchecked branch of setChecked: unselectedIcon when supplied,
        // else icon.
        int iconRes = unselectedIcon != -1 ? unselectedIcon : icon;
        ImageLoader.setPicture(getContext(), iconView, iconRes, Color.BLACK, inactiveColor, iconSize, iconSize);
        selectedColor = activeColor;
        unselectedColor = inactiveColor;

        this.iconRes = icon;
        this.unselectedIconRes = unselectedIcon;
        useDrawables = false;
    }


    @Override
    public int getBgColor() {
        return bgColor;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    @Override
    public View getView() {
        return this;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }


    @Override
    public void setChecked(boolean checked) {
        // Before layout the label width is 0, so half of iconSize (12dp) serves as pivotX; integer
        // division truncates odd widths.
        int labelSize = labelView.getWidth() == 0 ? iconSize : labelView.getWidth();
        ViewCompat.setPivotX(labelView, labelSize / 2);
        // Pivoting on the baseline keeps the text's baseline fixed while it scales.
        ViewCompat.setPivotY(labelView, labelView.getBaseline());

        // Shifting mode changes layout without animation: the icon is pinned to the top when
        // checked and centred when unchecked.
        if (shiftingMode) {
            if (checked) {
                LayoutParams params = (LayoutParams) iconView.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                params.topMargin = selectedTopMargin;
                iconView.setLayoutParams(params);
                labelView.setVisibility(VISIBLE);
                ViewCompat.setScaleX(labelView, 1.0f);
                ViewCompat.setScaleY(labelView, 1.0f);
            } else {
                LayoutParams params = (LayoutParams) iconView.getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.topMargin = selectedTopMargin;
                iconView.setLayoutParams(params);
                labelView.setVisibility(View.INVISIBLE);
                ViewCompat.setScaleX(labelView, 0.5f);
                ViewCompat.setScaleY(labelView, 0.5f);
            }
            labelView.setVisibility(View.INVISIBLE); //设置完后都将label隐藏起来
        } else if (labelsEnabled) {
            if (checked) {
                LayoutParams params = (LayoutParams) iconView.getLayoutParams();
                if (!initialized) {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    params.topMargin = selectedTopMargin - topMarginDelta;
                    iconView.setLayoutParams(params);
                    ViewCompat.setScaleX(labelView, 1.0f);
                    ViewCompat.setScaleY(labelView, 1.0f);
                } else {
                    // Animates the icon's margin from 6dp to 4dp over animationDuration (200ms),
                    // while the label scales alongside.
                    ViewUtils.animateTopMargin(iconView, params, selectedTopMargin, selectedTopMargin - topMarginDelta, false, animationDuration);
                    labelView.animate().setDuration(animationDuration).scaleX(1.0f);
                    labelView.animate().setDuration(animationDuration).scaleY(1.0f);
                }
            } else {
                LayoutParams params = (LayoutParams) iconView.getLayoutParams();
                if (!initialized) {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    params.topMargin = selectedTopMargin;
                    iconView.setLayoutParams(params);
                    ViewCompat.setScaleY(labelView, unselectedScale);
                    ViewCompat.setScaleX(labelView, unselectedScale);
                } else {
                    ViewUtils.animateTopMargin(iconView, params, selectedTopMargin - topMarginDelta, selectedTopMargin, true, animationDuration);
                    labelView.animate().setDuration(animationDuration).scaleX(unselectedScale);
                    labelView.animate().setDuration(animationDuration).scaleY(unselectedScale);
                }
            }
        }
        // There are three icon sources: per-state drawables, separate per-state resources, or one
        // resource recoloured with the state's colour.
        if (useDrawables) {
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), checked ? selectedDrawable : unselectedDrawable));
        } else if (unselectedIconRes != -1) {
            int iconRes = checked ? this.iconRes : unselectedIconRes;
            int color = checked ? selectedColor : unselectedColor;
            ImageLoader.setPicture(getContext(), iconView, iconRes, Color.BLACK, color, iconSize, iconSize);
        } else {
            int color = checked ? selectedColor : unselectedColor;
            ImageLoader.setPicture(getContext(), iconView, iconRes, Color.BLACK, color, iconSize, iconSize);
        }
        // Selection lets a ColorStateList given through setTextColor switch the label to its
        // selected colour.
        labelView.setSelected(checked);
        // Set last, so only the calls after the first one animate.
        initialized = true;
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Passing the state on to both children lets their state-based colours and drawables
        // follow it.
        super.setEnabled(enabled);
        labelView.setEnabled(enabled);
        iconView.setEnabled(enabled);
        if (enabled) {
            // Enabled items show a hand pointer, and disabled ones drop back to the default
            // pointer.
            ViewCompat.setPointerIcon(this, PointerIconCompat.getSystemIcon(getContext(), PointerIconCompat.TYPE_HAND));
        } else {
            ViewCompat.setPointerIcon(this, null);
        }
    }

    public void setItemBackground(int background) {
        // A resource id of 0 clears the background instead of loading a drawable.
        Drawable backgroundDrawable = background == 0 ? null : ContextCompat.getDrawable(getContext(), background);
        ViewCompat.setBackground(this, backgroundDrawable);
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setShiftingMode(boolean shiftingMode) {
        // This is only read by setChecked, so it takes effect on the next check change.
        this.shiftingMode = shiftingMode;
    }

    public void setTextColor(ColorStateList colors) {
        labelView.setTextColor(colors);
    }
}

/*
 * Base screen for the user activities, built on SwipeBackActivity. It sets context in onCreate and
 * builds a custom toolbar in onPostCreate from hook methods and stored settings. Both the toolbar
 * back button and the hardware back key go through goBack. Page resume and pause are reported to
 * PageTracker. Subclasses must call setTitle, setSaveButton and setCustomLayout before
 * super.onPostCreate, because initActionBar reads them only then. setTitleText and
 * setSaveIconColor work only afterwards.
 */
package com.brilazo.user.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.tracker.PageTracker;
import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.util.AppUtils;
import com.brilazo.swipeback.app.SwipeBackActivity;
import com.brilazo.user.R;

public abstract class BaseActivity extends SwipeBackActivity {
    /**
     * Set to this activity in onCreate and null before that. Hooks such as getNavigationColor
     * dereference it.
     */
    public Context context;
    /**
     * Loaded in onPostCreate just before the toolbar is built. FindPasswdActivity uses it as a
     * captcha placeholder, so it is usable only after super.onPostCreate.
     */
    protected Drawable backgroundDrawable;
    private View saveButton;
    private boolean showSave = false;
    /**
     * -1 means no save icon has been configured. setSaveIconColor returns early in that case.
     */
    private int saveIconRes = -1;
    private boolean titleHidden = false;
    private TextView titleView;
    private int navColor = Color.WHITE;
    private ImageView saveIcon;
    private int iconSize;
    private int saveColor;
    private int customLayout;
    /**
     * A nonzero customLayout wins over the white-or-default choice. The back icon is drawn through
     * ImageLoader from black to the navigation color at a 24dp square.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        int layoutId;
        if (customLayout > 0) {
            layoutId = customLayout;
        } else {
            layoutId = isWhiteActionBar() ? R.layout.actionbar_command_white_layout : R.layout.actionbar_command_layout;
        }
        View view = View.inflate(context, layoutId, null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(view);
        view.findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ImageView backIcon = (ImageView) view.findViewById(R.id.img_back);
        iconSize = AppUtils.dpToPx(context, 24.0F);
        int iconRes = getBackIconRes();
        // A value of -1 from getBackIconRes or getNavigationColor falls back to the same defaults
        // the base implementations return.
        if (iconRes == -1) {
            iconRes = R.raw.ic_back_topbar_24px;
        }
        int color = getNavigationColor();
        if (color == -1) {
            color = ContextCompat.getColor(context, R.color.color_nagivation_title);
        }
        ImageLoader.setPicture(context, backIcon, iconRes, Color.BLACK, color, iconSize, iconSize);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        // A hidden title still receives its text, so setTitleText keeps working if the view is
        // shown later.
        if (shouldHideTitle()) {
            titleView.setVisibility(View.GONE);
        }
        titleView.setText(getTitle());

        saveButton = view.findViewById(R.id.lin_save);
        saveIcon = (ImageView) view.findViewById(R.id.img_save);

        if (showSave) {
            saveButton.setVisibility(View.VISIBLE);
            ImageLoader.setPicture(context, saveIcon, saveIconRes, Color.BLACK, saveColor, iconSize, iconSize);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClick();
                }
            });
        } else {
            // Without a save button, the title gets a 16dp right margin instead.
            saveButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams titleLayoutParams =
                    (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleLayoutParams.rightMargin = AppUtils.dpToPx(context, 16.0F);
        }
    }

    public void setCustomLayout(int layoutId) {
        this.customLayout = layoutId;
    }

    public void setTitleText(String title) {
        // titleView is assigned in initActionBar. Calling this before onPostCreate therefore
        // dereferences null.
        titleView.setText(title);
    }


    /**
     * Only stores the values. They take effect when initActionBar runs, so call this before
     * super.onPostCreate.
     */
    public void setSaveButton(boolean showSave, int iconRes, int saveColor) {
        this.showSave = showSave;
        this.saveIconRes = iconRes;
        this.saveColor = saveColor;
    }

    /**
     * Single exit point for the toolbar back button and the hardware back key. Overriding it
     * changes both.
     */
    public void goBack() {
        finish();
    }

    /**
     * Recolors the visible save icon but does not update saveColor.
     */
    public void setSaveIconColor(int color) {
        if (saveIconRes == -1) return;
        if (showSave) {
            ImageLoader.setPicture(context, saveIcon, saveIconRes, Color.BLACK, color, iconSize, iconSize);
        }
    }

    public void onSaveClick() {
    }

    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    public int getBackIconRes() {
        return R.raw.ic_back_topbar_24px;
    }

    public boolean isWhiteActionBar() {
        return false;
    }

    public boolean shouldHideTitle() {
        return false;
    }

    public int getNavigationColor() {
        return  ContextCompat.getColor(context, R.color.color_nagivation_title);
    }

    public View getSaveButton() {
        return saveButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        switch (keyCode) {
            // The back key is consumed and routed through goBack so it behaves like the toolbar
            // arrow.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                res = true;
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(context);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        backgroundDrawable = context.getResources().getDrawable(
                R.drawable.drawable_bg_verify);
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(context);
    }
}

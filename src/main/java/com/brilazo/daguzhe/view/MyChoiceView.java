/*
 * An overlay filter panel that collects a store choice and an optional price range and hands them
 * to a FilterListener as a query-string fragment. Clicks, focus changes and text edits all feed
 * one selection state: the two store tabs are kept mutually exclusive through onlyTmall and
 * refreshTabs, and touching or typing in either price box clears the all-prices option. On
 * confirm, submitFilter checks the prices, hides the panel and then reports the string. show and
 * hide pair a 200 ms fade of the whole view with slide animations on the content, tracked by shown
 * and hiding.
 */
package com.brilazo.daguzhe.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.LogUtils;
import com.brilazo.daguzhe.R;

public class MyChoiceView extends FrameLayout {
    private TextView allButton;
    private TextView tmallOnlyButton;
    private TextView allPriceButton;
    private EditText minPriceInput;
    private EditText maxPriceInput;
    private View sureButton;
    private View contentView;
    /**
     * Set at the start of show and cleared at the start of hide, so isShowing reports intent
     * rather than actual visibility during an animation.
     */
    private boolean shown = false;
    /**
     * Blocks repeated hide calls while the slide-out runs; it is cleared when that slide ends or
     * when a later show's slide starts.
     */
    private boolean hiding = false;
    private FilterListener filterListener;
    private int contentWidth;
    private int contentHeight;
    /**
     * Region whose touches close the panel, from the top-left corner, contentWidth wide and
     * contentHeight tall.
     */
    Rect bounds = new Rect();
    private boolean onlyTmall = false;

    public MyChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.choice_goods_view_layout, this);
        allButton = (TextView) findViewById(R.id.tv_all);
        tmallOnlyButton = (TextView) findViewById(R.id.tv_only_tianmao);
        allPriceButton = (TextView) findViewById(R.id.tv_price_all);
        minPriceInput = (EditText) findViewById(R.id.edt_min_price);
        maxPriceInput = (EditText) findViewById(R.id.edt_max_price);
        sureButton = findViewById(R.id.btn_sure);
        contentView = findViewById(R.id.rl_choice_content);

        // Starts hidden: the content is gone and the overlay is invisible until show() runs.
        contentView.setVisibility(View.GONE);
        setVisibility(View.INVISIBLE);
        setClickable(true);
        contentWidth=AppUtils.dpToPx(context,110.0F);
        // Screen height minus a 48dp bar and the status bar; for example, a 1920 px screen, 144 px
        // for 48dp and a 72 px status bar give 1704.
        contentHeight=context.getResources().getDisplayMetrics().
                heightPixels-AppUtils.dpToPx(context,48.0F)-AppUtils.getStatusBarHeight(context);
        bounds.set(0,0,contentWidth,contentHeight);
        allPriceButton.setOnClickListener(clickListener);
        tmallOnlyButton.setOnClickListener(clickListener);
        allButton.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);
        maxPriceInput.setOnClickListener(clickListener);
        minPriceInput.setOnClickListener(clickListener);
        // Touches no child consumes reach this listener; outside the panel it closes the panel and
        // consumes the touch, otherwise it lets the event continue.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // a touch in the strip left of the panel closes it
                if (isShowing() && isPointInside((int)event.getX(),(int)event.getY())) {
               hide();
                    return true;
                }
                return false;
            }
        });
        // Initial state: the all-goods tab and the all-prices option are selected.
        refreshTabs();
        allPriceButton.setSelected(true);
        // Any edit clears all-prices, including text set from code, so a typed price is always
        // applied on submit.
        maxPriceInput.addTextChangedListener(priceWatcher);
        minPriceInput.addTextChangedListener(priceWatcher);
        minPriceInput.setOnFocusChangeListener(focusListener);
        maxPriceInput.setOnFocusChangeListener(focusListener);
    }

    private boolean isPointInside(int x, int y) {
        return bounds.contains(x, y);
    }

    private void refreshTabs() {
        tmallOnlyButton.setSelected(onlyTmall);
        allButton.setSelected(!onlyTmall);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_all:
                    onlyTmall = false;
                    refreshTabs();
                    break;
                case R.id.tv_only_tianmao:
                    onlyTmall = true;
                    refreshTabs();
                    break;
                case R.id.tv_price_all:
                    allPriceButton.setSelected(true);
                    break;
                case R.id.edt_min_price:
                case R.id.edt_max_price:
                    allPriceButton.setSelected(false);
                    break;
                case R.id.btn_sure:
                    submitFilter();
                    break;
            }
        }
    };

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Checks both boxes instead of hasFocus, so moving focus from one box to the other
            // keeps all-prices cleared; losing focus never reselects it.
            if (minPriceInput.hasFocus() || maxPriceInput.hasFocus()) allPriceButton.setSelected(false);
        }
    };
    private void submitFilter() {
        StringBuilder argBuilder = new StringBuilder();
        // The store flag always comes first, for example "&tmallonly=1" when only Tmall is chosen.
        argBuilder.append("&tmallonly=" + (onlyTmall ? 1 : 0));
        // Prices are read only when all-prices is off; an empty box adds no parameter.
        if (!allPriceButton.isSelected()) {
            String minPriceString = minPriceInput.getText().toString().trim();
            String maxPriceString = maxPriceInput.getText().toString().trim();
            // An empty minimum stays 0, so a maximum is still compared against 0, and "-5" alone
            // is refused.
            float minPrice = 0;
            try {
                if (!TextUtils.isEmpty(minPriceString)) {
                    minPrice = Float.valueOf(minPriceString);
                    // The float's string form is appended, so "10" becomes "&minprice=10.0".
                    argBuilder.append("&minprice=" + minPrice);
                }
                if (!TextUtils.isEmpty(maxPriceString)) {
                    float maxPrice = Float.valueOf(maxPriceString);
                    // For example, min 50 with max 20 shows a toast and returns, leaving the panel
                    // open and the listener uncalled.
                    if (maxPrice < minPrice) {
                        Toast.makeText(getContext(), R.string.msg_minprice_not_bigger_maxprice, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    argBuilder.append("&maxprice=" + maxPrice);
                }
            } catch (NumberFormatException e) {
                // a price that is no number, such as ".", is refused the same way
                Toast.makeText(getContext(), R.string.msg_price_not_number, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // At this point the string holds only values that passed the checks above.
        LogUtils.log("TAG","tree arg:"+argBuilder);
        // The panel starts hiding before the listener gets the string.
        hide();
        if (filterListener != null) {
            filterListener.onFilterChosen(argBuilder.toString());
        }
    }
    /**
     * Has no guard, so calling it again restarts both animations.
     */
    public void show() {
        shown=true;
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(200);
        startAnimation(alphaAnimation);
        Animation animation= AnimationUtils.loadAnimation(getContext(),R.anim.slide_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The overlay and content become visible only when the slide-in starts, so the
                // fade and slide play on a view that was invisible until then.
                contentView.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                hiding = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(animation);
    }
    public boolean isShowing(){
        return shown;
    }

    public void hide() {
        // Only one slide-out runs at a time; calls made while it plays are ignored.
        if (!hiding) {
            hiding = true;
            shown=false;
            AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
            alphaAnimation.setDuration(200);
            startAnimation(alphaAnimation);
            Animation animation= AnimationUtils.loadAnimation(getContext(),R.anim.slide_right_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Restores the hidden state of the constructor once the slide-out has
                    // finished.
                    contentView.setVisibility(View.GONE);
                    setVisibility(View.INVISIBLE);
                    hiding = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contentView.startAnimation(animation);
        }
    }

    public interface FilterListener {
        /**
         * Receives the assembled fragment, for example "&tmallonly=0&minprice=10.0&maxprice=99.0".
         */
        void onFilterChosen(String filterInUrl);
    }

    public void setOnChoiceListens(FilterListener filterListens) {
        this.filterListener = filterListens;
    }

    TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every change to either price box, even a deletion that leaves it empty.
            allPriceButton.setSelected(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}

/*
 * Prepares an activity for swipe-to-go-back. install clears the window and decor backgrounds,
 * inflates swipeback_layout as a SwipeBackLayout and registers a listener on it; attachToActivity
 * then hands the activity to that layout. install must run before the other calls: until it does,
 * getSwipeBackLayout returns null, findSwipeViewById returns null and attachToActivity throws
 * NullPointerException.
 */
package com.brilazo.swipeback.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.brilazo.swipeback.SwipeBackLayout;
import com.brilazo.swipeback.TranslucentHelper;
import com.brilazo.user.R;

public class SwipeBackDelegate{

    private SwipeBackLayout swipeBackLayout;
    private Activity activity;

    public SwipeBackDelegate(Activity activity) {
        this.activity = activity;
    }

    public View findSwipeViewById(int id) {
        return swipeBackLayout!=null?swipeBackLayout.findViewById(id):null;
    }

    public void install() {
        // A transparent window background lets what lies beneath show through when the content is
        // dragged aside.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //LEARN 去除背景颜色实现透明
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        //LEARN 通过layout装饰来实现后退功能
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            // Runs on every scroll state change, whatever the state value, so the translucency
            // request is repeated each time.
            @Override
            public void onScrollStateChange(int state) {
                //LEARN 设置为透明
                TranslucentHelper.makeActivityTranslucent(activity);
            }

            @Override
            public void onScrollChange(int edge, float percent) {

            }

            @Override
            public void onEdgeTouch() {
            }
        });
    }

    public void attachToActivity() {
        swipeBackLayout.attachToActivity(activity);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

}

/*
 * Base activity whose content can be swiped away: onCreate creates a SwipeBackDelegate and
 * installs it, onPostCreate attaches the delegate's layout to the activity, and findViewById falls
 * back to searching that layout when the normal lookup finds nothing.
 */
package com.brilazo.swipeback.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brilazo.swipeback.SwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackDelegate delegate;

    /**
     * Support activity swipe back
     */
    public void setSwipeBackEnabled(boolean enable) {
        // Throws NullPointerException if called before onCreate, since delegate is still null
        // then.
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEnableGesture(enable);
    }

    public SwipeBackLayout getSwipeBackLayout(){
        return delegate.getSwipeBackLayout();
    }

    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        if (view != null) return view;
        // delegate is null only before onCreate; the lookup then returns null instead of failing.
        if (delegate != null) {
            return delegate.findSwipeViewById(id);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new SwipeBackDelegate(this);
        delegate.install();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        delegate.attachToActivity();
    }
}

/*
 * Relative layout that shrinks a logo area when its own height drops sharply, and restores the
 * logo otherwise. The constructor works out the full logo height. onFinishInflate needs children
 * lin_logo and img_logo and applies that height. onSizeChanged posts the collapse or restore, then
 * reports the change to an optional listener.
 */
package com.brilazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilazo.common.util.AppUtils;
import com.brilazo.user.R;

public class ResizeRelativeLayout extends RelativeLayout{

	private OnResizeListener resizeListener;
	private int minLogoHeight;
	private View logoLayout;
	private int logoHeight;
	private int fullHeight;
	private View logoImage;
	private int compactHeight;

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        minLogoHeight = AppUtils.dpToPx(context,72.0F);
        fullHeight = AppUtils.dpToPx(context, 380.0F)+(int)context.getResources().getDimension(R.dimen.actionBarSize)+ AppUtils.getStatusBarHeight(context);
        // The logo takes the screen height left after 380 dp, the action bar and the status bar,
        // with a floor of 72 dp. For example, a 1920 px screen that loses 1380 px to those gets
        // 540 px.
        logoHeight = context.getResources().getDisplayMetrics().heightPixels-fullHeight;
        if(logoHeight < minLogoHeight) logoHeight = minLogoHeight;
        compactHeight = AppUtils.dpToPx(context, 8.0F);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		logoLayout= findViewById(R.id.lin_logo);
		logoLayout.getLayoutParams().height = logoHeight;
		logoImage = findViewById(R.id.img_logo);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        // A large drop in height means the soft keyboard was shown: collapse the logo
        if(oldh - h > 50){
            // Posted so the height change and requestLayout run after the current layout pass
            // rather than during it; the listener below therefore sees the size before the logo
            // changes.
            post(new Runnable() {
                public void run() {
                    logoLayout.getLayoutParams().height = compactHeight;
                    logoImage.setVisibility(GONE);
                    logoLayout.requestLayout();
                }
            });
        }else {
            post(new Runnable() {
                public void run() {
                    logoLayout.getLayoutParams().height = logoHeight;
                    logoImage.setVisibility(VISIBLE);
                    logoLayout.requestLayout();
                }
            });
        }
		if(resizeListener != null){
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}
	

	public void setOnResizeListener(OnResizeListener l) {
		this.resizeListener = l;
	}

	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}
}

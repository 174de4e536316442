/*
 * Shows one of several placeholder screens inside a layout inflated from empty_layout: a loading
 * area, an error or empty message with an optional image, or nothing at all. The constructor
 * inflates the children, keeps references to them and starts in loading state 5. Callers switch
 * screens through setState, which drives every visibility and text change from an integer code.
 * They can also attach a retry listener to the error area. getState returns the last code passed.
 */
package com.brilazo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.common.util.AppUtils;
import com.brilazo.user.R;

public class ErrorView extends RelativeLayout{
	/**
	 * Last code passed to setState, kept even when that code matches no case.
	 */
	private int state;
	private View errorLayout;
	private View contentLayout;
	private String name;
	private RelativeLayout loadingLayout;
	private ImageView errorImage;
	private TextView errorMsg;
	private TextView stateText;
	private int imageSize;
	int lightColor;
	int darkColor;

	
	public ErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflating with this view as root attaches the layout's children directly, so each
		// findViewById below searches that inflated tree.
		View v = inflate(getContext(), R.layout.empty_layout, this);
		errorImage = (ImageView) v.findViewById(R.id.img_error);
		errorMsg = (TextView) v.findViewById(R.id.tv_error_msg);
		loadingLayout = (RelativeLayout) v.findViewById(R.id.rl_loading);
		errorLayout = v.findViewById(R.id.rl_error_view);
		stateText =  (TextView) v.findViewById(R.id.tv_error_state);
		contentLayout = v.findViewById(R.id.rl_content);

		setState(5);
		imageSize = AppUtils.dpToPx(context, 96.0F);
		lightColor = Color.parseColor("#c8c8c8");
		darkColor = Color.parseColor("#999999");
	}


	public int getState(){
		return this.state;
	}

	/**
	 * Colours only the content child, not this view itself, so the background sits inside the
	 * inflated layout.
	 */
	@Override
	public void setBackgroundColor(int color) {
		contentLayout.setBackgroundColor(color);
	}

	public void setName(String name){
		this.name = name;
	}

	/**
	 * A null listener is ignored, so any listener set earlier on the error area stays in place.
	 */
	public void setRetryOnClik(View.OnClickListener lst){
		if(lst != null){
			this.errorLayout.setOnClickListener(lst);
		}
	}

	/**
	 * Each case sets the visibility of the children it relies on, because earlier calls may have
	 * hidden or shown them. A code with no case only records the state and resets the message
	 * colour, leaving the screen as it was.
	 */
	public void setState(final int state){
		this.state = state;
		errorMsg.setTextColor(darkColor);
		switch (state){
		     // Loading shows the loading area and hides the error area, but leaves the message and
		     // status text visibility as the previous state set them.
		     case 5:
				 errorImage.setVisibility(View.VISIBLE);
				 setVisibility(View.VISIBLE);
				 loadingLayout.setVisibility(View.VISIBLE);
				 errorLayout.setVisibility(View.GONE);
		     	break;
		     case 1:
		     case 2:
		     case 4:
				 errorImage.setVisibility(View.VISIBLE);
		     	 setVisibility(View.VISIBLE);
		     	 errorMsg.setVisibility(View.VISIBLE);
		     	 stateText.setVisibility(View.VISIBLE);
		     	 loadingLayout.setVisibility(View.GONE);
		     	 errorLayout.setVisibility(View.VISIBLE);
		     	 // Code 1 gets its own status text, while 2 and 4 share the other one; all three
		     	 // show the same retry hint below it.
		     	 stateText.setText(state == 1 ? "无网络" : "网络异常");
		     	 errorMsg.setText("点击屏幕,重新加载");
		     	break;
			 // All of these codes show one shared status text with the message line hidden.
			 case 3:
			 case 11:
			 case 12:
			 case 19:
			 case 20:
			 case 21:
				 errorImage.setVisibility(View.VISIBLE);
				 setVisibility(View.VISIBLE);
				 loadingLayout.setVisibility(View.GONE);
				 errorLayout.setVisibility(View.VISIBLE);
				 stateText.setVisibility(View.VISIBLE);
				 errorMsg.setVisibility(View.GONE);
				 stateText.setText("暂无内容");
				 break;
			 case 7:
				 errorImage.setVisibility(View.VISIBLE);
				 setVisibility(View.VISIBLE);
				 loadingLayout.setVisibility(View.GONE);
				 errorLayout.setVisibility(View.VISIBLE);
				 stateText.setVisibility(View.VISIBLE);
				 errorMsg.setVisibility(View.GONE);
				 stateText.setText("没有相关图片");
				 break;
			 // 29 and 27 match the empty-content group except that they hide the image and use
			 // their own text.
			 case 29:
				 setVisibility(View.VISIBLE);
				 errorImage.setVisibility(View.GONE);
				 loadingLayout.setVisibility(View.GONE);
				 errorLayout.setVisibility(View.VISIBLE);
				 errorMsg.setVisibility(View.GONE);
				 stateText.setVisibility(View.VISIBLE);
				 stateText.setText("抱歉，没有相关结果");
				 break;
			 case 27:
				 setVisibility(View.VISIBLE);
				 errorImage.setVisibility(View.GONE);
				 loadingLayout.setVisibility(View.GONE);
				 errorLayout.setVisibility(View.VISIBLE);
				 errorMsg.setVisibility(View.GONE);
				 stateText.setVisibility(View.VISIBLE);
				 stateText.setText("输入搜索词");
				 break;
		     // These hide the image and show only the message.
		     case 24:
		     case 23:
		    	 setVisibility(View.VISIBLE);
		    	 loadingLayout.setVisibility(View.GONE);
		    	 errorLayout.setVisibility(View.VISIBLE);
		    	 errorImage.setVisibility(View.GONE);
		    	 errorMsg.setVisibility(View.VISIBLE);
		    	 stateText.setVisibility(View.GONE);
		    	 errorMsg.setText(state == 24?"你还没有订阅":"还没有兑换记录");
		    	 
		    	 break;

		     // 25, 17, 18, 15 and 26 show only the message line with the image, each with its own
		     // fixed text.
		     case 25:
				 errorImage.setVisibility(View.VISIBLE);
		    	 setVisibility(View.VISIBLE);
		    	 loadingLayout.setVisibility(View.GONE);
		    	 errorLayout.setVisibility(View.VISIBLE);
		    	 errorMsg.setVisibility(View.VISIBLE);
		    	 stateText.setVisibility(View.GONE);
		    	 errorMsg.setText("该用户还没有发表过评论");
		    	 break;
			 case 16:
				 errorImage.setVisibility(View.VISIBLE);
				 setVisibility(View.VISIBLE);
				 loadingLayout.setVisibility(View.GONE);
				 errorLayout.setVisibility(View.VISIBLE);
				 errorMsg.setVisibility(View.GONE);
				 stateText.setVisibility(View.VISIBLE);
				 stateText.setText("还没有评论");
				break;
			 case 17:
				 errorImage.setVisibility(View.VISIBLE);
		    	 setVisibility(View.VISIBLE);
		    	 loadingLayout.setVisibility(View.GONE);
		    	 errorLayout.setVisibility(View.VISIBLE);
		    	 errorMsg.setVisibility(View.VISIBLE);
		    	 stateText.setVisibility(View.GONE);
		    	 errorMsg.setText("你还没有发表过评论");
		    	 break;
			 case 18:
				 errorImage.setVisibility(View.VISIBLE);
		    	 setVisibility(View.VISIBLE);
		    	 loadingLayout.setVisibility(View.GONE);
		    	 errorLayout.setVisibility(View.VISIBLE);
		    	 errorMsg.setVisibility(View.VISIBLE);
		    	 stateText.setVisibility(View.GONE);
		    	 errorMsg.setText("还没有人跟贴过你");
		    	 break;	
			 // Hides the whole view only; the children keep the visibility the previous state gave
			 // them, so any later state must set them again.
			 case 10:
		    	 setVisibility(View.GONE);
		    	 break;
			 case 15:
				 errorImage.setVisibility(View.VISIBLE);
				 setVisibility(View.VISIBLE);
				 loadingLayout.setVisibility(View.GONE);
				 errorLayout.setVisibility(View.VISIBLE);
				 errorMsg.setVisibility(View.VISIBLE);
				 stateText.setVisibility(View.GONE);
				 errorMsg.setText("点击屏幕,重新加载");
				 break;
			 case 26:
				 errorImage.setVisibility(View.VISIBLE);
				 setVisibility(View.VISIBLE);
				 loadingLayout.setVisibility(View.GONE);
				 errorLayout.setVisibility(View.VISIBLE);
				 errorMsg.setVisibility(View.VISIBLE);
				 stateText.setVisibility(View.GONE);
				 errorMsg.setText("点击加载图片");
				 break;


		}
	}
}

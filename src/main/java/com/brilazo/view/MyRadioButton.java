/*
 * Radio button that paints a pressed-state overlay on top of itself. The overlay is a
 * StateListDrawable holding a drawable for the pressed state only, so in any other state it draws
 * nothing. drawableStateChanged copies the view's state into it while the button is clickable, and
 * onSizeChanged sizes it to the measured size. dispatchDraw, which View.draw calls after onDraw,
 * paints it over the button's content while the button is enabled.
 */
package com.brilazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.brilazo.user.R;

public class MyRadioButton extends AppCompatRadioButton {

	private final String tag = "MyRadioButton";
	Rect bounds;
	StateListDrawable pressedDrawable;

	public MyRadioButton(Context context) {
		super(context);
		initPressedDrawable();

	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPressedDrawable();

	}

	public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPressedDrawable();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBounds();
	}

	/**
	 * Uses the measured size rather than the onSizeChanged arguments, with the origin at 0,0
	 * because drawing happens in the view's own coordinates.
	 */
	private void updateBounds(){
		final int dw = getMeasuredWidth();
		final int dh = getMeasuredHeight();

		// Bounds are set only when both sides are positive; otherwise they are emptied, so the
		// overlay draws nothing.
		if (dw > 0 && dh > 0) {
			if (bounds == null)
				bounds = new Rect();
			final int left = 0;
			final int top = 0;
			final int right = left + dw;
			final int bottom = top + dh;
			bounds.set(left, top, right, bottom);
		} else {
			bounds = new Rect();
		}
		pressedDrawable.setBounds(bounds);
	}


	// Overlay drawn over the button while it is pressed
	private void initPressedDrawable() {
		pressedDrawable = new StateListDrawable();
		pressedDrawable.addState(new int[] { android.R.attr.state_pressed }, getContext().getResources().getDrawable(R.drawable.bg_black_public));
	}

	/**
	 * The null check covers any call that arrives before initPressedDrawable has assigned the
	 * field; invalidate redraws so the new state shows.
	 */
	private void setDrawableState(Drawable who) {
		if (who != null) {
			who.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		super.dispatchDraw(canvas);
		if (isEnabled())
			pressedDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isClickable()) {
			setDrawableState(pressedDrawable);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}

/*
 * Static view helpers: alert dialog builders in MyAlertDialogStyle, a progress dialog, ImageView
 * lookups, tinted SVG icons through com.brilazo.common.picture.ImageLoader, hex formatting and a
 * top-margin animation. The dialog helpers return builders or dialogs without showing them.
 */
package com.brilazo.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.user.R;

public class ViewUtils {
	public static AlertDialog.Builder buildDialogFromRes(Context context, int titleRes, int messageRes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		String text;
		// A resource id of 0 skips that part, and a resource that resolves to an empty string is
		// skipped too.
		if (titleRes != 0) {
			text = context.getResources().getString(titleRes);
			if (!TextUtils.isEmpty(text)) {
				builder.setTitle(text);
			}
		}
		if (messageRes != 0) {
			text = context.getResources().getString(messageRes);
			if (!TextUtils.isEmpty(text)) {
				// The message goes into an inflated dialog_gif_info TextView set as the dialog's
				// view, not through setMessage.
				TextView messageView = (TextView) View.inflate(context, R.layout.dialog_gif_info, null);
				builder.setView(messageView);
				messageView.setText(text);
			}
		}
		return builder;
	}

	public static AlertDialog.Builder buildDialog(Context context, CharSequence title,
			CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (!TextUtils.isEmpty(message)) {
			TextView messageView = (TextView) View.inflate(context, R.layout.dialog_gif_info, null);
			builder.setView(messageView);
			messageView.setText(message);
		}
		return builder;
	}

	public static AlertDialog createProgressDialog(Context context, String message) {
		View contentView = View.inflate(context, R.layout.progress_dialog_layout, null);
		((TextView) contentView.findViewById(R.id.progress_txt)).setText(message);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		builder.setView(contentView);
		return builder.create();
	}

	public static ImageView findImageView(Activity activity, int id) {
		return (ImageView) activity.findViewById(id);
	}

	public static ImageView findImageView(View view, int id) {
		return (ImageView) view.findViewById(id);
	}

	public static String toHexPadded(int color) {
		String hex = Integer.toHexString(color);
		// Single-digit results are padded to two characters: 5 gives "05", 255 gives "ff", and
		// 4096 stays "1000".
		return String.format(hex.length() < 2 ? "0%s" : "%s", hex);
	}

	/**
	 * Draws the black raw SVG rawSvgRes in color, sizePx square, into the view at id. That view
	 * must be an ImageView, or the cast in findImageView throws.
	 */
	public static void setTintedIcon(Activity activity, int id, int rawSvgRes, int color,
			int sizePx) {
		com.brilazo.common.picture.ImageLoader
				.setPicture(activity, findImageView(activity, id), rawSvgRes, Color.BLACK, color, sizePx,
						sizePx);
	}

	/**
	 * This works like the Activity variant, looking the ImageView up inside view and using that
	 * view's context.
	 */
	public static void setTintedIcon(View view, int id, int rawSvgRes, int color, int sizePx) {
		com.brilazo.common.picture.ImageLoader.setPicture(view.getContext(), findImageView(view, id), rawSvgRes, Color.BLACK, color, sizePx, sizePx);
	}

	public static void animateTopMargin(final View layout, final FrameLayout.LayoutParams params, final int from, final int to,boolean reverse,int durationMillSeconds) {
		// Nothing runs when the margin already equals to.
		if (params.topMargin != to) {
			Animation animation = new Animation() {
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					super.applyTransformation(interpolatedTime, t);

					if (!reverse) {
						// Frame 0 is skipped, so the margin stays as it was until the first later
						// frame.
						if (interpolatedTime != 0) {
							int endPos = from - (from - to);
							float fromY = from;
							if (interpolatedTime == 1) {
								fromY = endPos;
							} else {
								// The margin moves linearly from from to to. From 200 to 50 at t
								// 0.5 gives 200 - 150 * 0.5 = 125.
								fromY -= (from - to) * interpolatedTime;
							}
							// Only the forward branch resets gravity to top centre, and the
							// reverse branch keeps the existing gravity.
							params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
							params.topMargin = (int) fromY;
							layout.requestLayout();
						}
					} else {
						if (interpolatedTime != 0) {
							int endPos = to;
							float fromY = from;
							if (interpolatedTime == 1) {
								fromY = endPos;
							} else {
								// The same linear value is computed as from + (to - from) * t.
								// From 50 to 200 at t 0.5 gives 125.
								fromY = (to - from) * interpolatedTime;
								fromY += from;
							}
							params.topMargin = (int) fromY;
							layout.requestLayout();
						}
					}
				}
			};
			// The duration is in milliseconds. The margin is written straight into params, so the
			// final value of to remains after the animation ends.
			animation.setDuration(durationMillSeconds);
			layout.startAnimation(animation);
		}
	}
}

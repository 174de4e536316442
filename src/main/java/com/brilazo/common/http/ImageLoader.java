/*
 * Loads a drawable resource into an ImageView through Glide, bound to the given context.
 */
package com.brilazo.common.http;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
	public static void loadImage(Context context, int resId, ImageView imageView) {
		Glide.with(context).load(resId).into(imageView);
	}
}

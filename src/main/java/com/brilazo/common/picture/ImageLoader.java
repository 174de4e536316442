/*
 * Loads a picture resource as a PictureDrawable, with one color swapped for another, and sets it
 * on an ImageView with software rendering turned on.
 */
package com.brilazo.common.picture;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class ImageLoader {

    public static PictureDrawable createDrawable(Context context, int resId, int searchColor, int replaceColor, int width, int height) {
        // Color replacement and sizing happen inside PictureLoader; only the recorded Picture from
        // the holder is kept.
        PictureHolder holder = PictureLoader.load(context.getResources(), resId, searchColor, replaceColor, width, height);

        return new PictureDrawable(holder.getPicture());
    }

    public static void setPicture(Context context, ImageView iview, int resId, int searchColor, int replaceColor, int width, int height) {
        if (context == null || iview == null) {
            return;
        }

        // A resource id of 0 clears the view instead of loading anything.
        if (resId == 0) {
            iview.setImageDrawable(null);
            return;
        }

        PictureDrawable pictureDrawable = createDrawable(context, resId, searchColor, replaceColor, width, height);
        // PictureDrawable needs software rendering
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            // The layer type is only set on API 11 and up, where setLayerType exists.
            iview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        iview.setImageDrawable(pictureDrawable);
    }
}

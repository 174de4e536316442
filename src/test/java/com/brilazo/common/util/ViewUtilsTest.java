/*
 * Renders icons for real under Robolectric's native graphics mode so pixel colours can be checked.
 * One test tints a raw SVG into an ImageView found by id under a host layout. The other checks
 * that ImageLoader.setPicture clears the view when given resource 0.
 */
package com.brilazo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilazo.common.picture.ImageLoader;
import com.brilazo.daguzhe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewUtilsTest {

    @Test
    public void drawsTheRawSvgIconIntoTheImageViewAtTheSizeAndInTheColour() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout host = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        // The icon must sit under host with this id, because setTintedIcon is given the host and
        // the id rather than the ImageView.
        icon.setId(R.id.img_dir_up);
        host.addView(icon);

        ViewUtils.setTintedIcon(host, R.id.img_dir_up, R.raw.ic_up_36px, Color.RED, 48);

        Drawable drawable = icon.getDrawable();
        assertTrue(drawable instanceof PictureDrawable);
        // The requested size of 48 becomes both the intrinsic width and the intrinsic height.
        assertEquals(48, drawable.getIntrinsicWidth());
        assertEquals(48, drawable.getIntrinsicHeight());
        // ic_up_36px is a black triangle pointing up: its middle is drawn red now, its top corners stay empty.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The bounds are set to the bitmap's full size, so the picture is drawn across all 48x48
        // pixels before they are sampled.
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(24, 26));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
    }

    @Test
    public void aResourceIdOf0ClearsTheIcon() {
        ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
        icon.setImageDrawable(new ColorDrawable(Color.RED));

        // Colours and sizes are all given, yet resource 0 must still leave no drawable and replace
        // the red one set above.
        ImageLoader.setPicture(icon.getContext(), icon, 0, Color.BLACK, Color.RED, 48, 48);

        assertNull(icon.getDrawable());
    }
}

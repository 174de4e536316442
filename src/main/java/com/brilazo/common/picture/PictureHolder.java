/*
 * Carries a recorded Picture with its bounds and an optional clip; only the picture is exposed,
 * while the constructor and setClip are reachable only within this package.
 */
package com.brilazo.common.picture;

import android.graphics.Picture;
import android.graphics.RectF;

public class PictureHolder {
    private Picture picture;
    @SuppressWarnings({"UnusedDeclaration"})
    private RectF bounds;
    private RectF clip = null;

    PictureHolder(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    public Picture getPicture() {
        return picture;
    }

    void setClip(RectF clip) {
        this.clip = clip;
    }
}

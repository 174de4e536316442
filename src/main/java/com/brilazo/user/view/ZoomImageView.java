/*
 * Keeps the displayed position in three numbers, zoom, transX and transY, and turns them into the
 * image matrix in applyMatrix, which first clamps the translation against the crop rect or the
 * view bounds. Pinches go through a ScaleGestureDetector, one-finger moves shift the translation
 * directly, and a change of size or image recentres. Every change ends in applyMatrix, so the
 * matrix only ever shows a clamped position.
 */
package com.brilazo.user.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image that can be pinched to zoom and dragged. Zoom 1 shows the image at its own pixel size;
 * a new zoom or a new image is centred. The image is kept over the crop rect (or, without one,
 * over the view): it can't be dragged off it, and when it is smaller it stays centred on it.
 */
public class ZoomImageView extends AppCompatImageView {
    private final Matrix imageMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    /**
     * At 0, zooming out has no lower limit until setMinZoom is called.
     */
    private float minZoom = 0f;
    /** Image top-left in view coordinates. */
    private float transX;
    private float transY;
    private Rect cropRect;
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous event, so multiplying into zoom
                // adds up the whole pinch.
                float newZoom = clampZoom(zoom * detector.getScaleFactor());
                // Zooms about the fingers' focus point, which stays over the same image point.
                float ratio = newZoom / zoom;
                // E.g. focus 500, transX 100 and ratio 2: the image point 400 from the left edge
                // moves to 800, so transX becomes -300.
                transX = detector.getFocusX() - (detector.getFocusX() - transX) * ratio;
                transY = detector.getFocusY() - (detector.getFocusY() - transY) * ratio;
                zoom = newZoom;
                applyMatrix();
                return true;
            }
        });
    }

    /** Can be called before an image is set; the zoom is kept for it. */
    public void setZoom(float zoom) {
        this.zoom = clampZoom(zoom);
        // Centres using the current view size; if the view has no size yet, onSizeChanged centres
        // again later.
        center();
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
        // Raising the minimum above the current zoom snaps the zoom up to it and recentres.
        if (zoom < minZoom) {
            setZoom(minZoom);
        }
    }

    public void setCropRect(Rect cropRect) {
        // Applied at once, so the current image is pulled over the new rect.
        this.cropRect = cropRect;
        applyMatrix();
    }

    /** The image width at zoom 1, 0 without an image. */
    public float getRealWidth() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    /**
     * Same as getRealWidth, for the height.
     */
    public float getRealHeigh() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // null while the super constructor runs.
        if (scaleDetector != null) {
            center();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        center();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; the switch below handles one-finger dragging.
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from a finger that is still down.
                int remaining = index == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves only with one finger and no pinch. The last position is still updated in
                // every case, so the end of a pinch doesn't make the image jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    transX += event.getX() - lastX;
                    transY += event.getY() - lastY;
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Consumes every event, so the rest of the gesture keeps coming to this view.
        return true;
    }

    private float clampZoom(float value) {
        // The maximum is 4, or 4 times the minimum when that is larger; e.g. minZoom 1.5 gives a
        // range of 1.5 to 6.
        float maxZoom = Math.max(4f, minZoom * 4f);
        return Math.max(minZoom, Math.min(maxZoom, value));
    }

    private void center() {
        // E.g. a view 1080 wide and an image 540 wide at zoom 1 give transX 270.
        transX = (getWidth() - getRealWidth() * zoom) / 2f;
        transY = (getHeight() - getRealHeigh() * zoom) / 2f;
        applyMatrix();
    }

    private void applyMatrix() {
        // Without a crop rect, the bounds are the whole view.
        int left = cropRect != null ? cropRect.left : 0;
        int top = cropRect != null ? cropRect.top : 0;
        int right = cropRect != null ? cropRect.right : getWidth();
        int bottom = cropRect != null ? cropRect.bottom : getHeight();
        transX = keepOver(transX, getRealWidth() * zoom, left, right);
        transY = keepOver(transY, getRealHeigh() * zoom, top, bottom);
        // Scale first, then translate, so transX and transY are the scaled image's top-left in
        // view coordinates.
        imageMatrix.setScale(zoom, zoom);
        imageMatrix.postTranslate(transX, transY);
        setImageMatrix(imageMatrix);
    }

    /** The start of an image of the given size so that it covers [from, to], or is centred on it. */
    private static float keepOver(float start, float size, int from, int to) {
        // E.g. area 0..1000 and image 600: centred at 200. For an image of 1500, start 100 is
        // clamped to 0, and start -700 to -500, so its right edge stays at 1000.
        if (size <= to - from) {
            return (from + to - size) / 2f;
        }
        return Math.max(to - size, Math.min(from, start));
    }
}

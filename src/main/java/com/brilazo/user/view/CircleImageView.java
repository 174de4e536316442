/*
 * Shows an image clipped to a circle with an optional ring, or draws a circular window or clip
 * over the normal ImageView drawing, depending on circleType. Each image setter turns the new
 * image into a Bitmap and calls updateShader. updateShader wraps the bitmap in a BitmapShader,
 * derives both radii from the view size and border width, and centre-crops it through the shader
 * matrix. onSizeChanged repeats that work, and onDraw picks a drawing path from circleType.
 */
package com.brilazo.user.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView {
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**1是圆形，2是镂空图案感兴趣，3是不规则图形**/
    private int circleType ;
    protected int borderWidth;
    protected int borderColor;
    /**
     * Centre line of the border stroke, half the view's smaller side minus half the border width.
     * The stroke's outer edge therefore meets the view edge.
     */
    protected float borderRadius;
    /**
     * Radius of the image circle inside the border. For a 100x80 view with a 4 px border,
     * drawableRect is 92x72, so radius is 36 and borderRadius is 38.
     */
    protected float radius;
    private Bitmap bitmap;
    private BitmapShader shader;
    protected Paint fillPaint = new Paint();
    protected Paint borderPaint = new Paint();
    private int bitmapHeight;
    private int bitmapWidth;
    Paint coverPaint;
    private RectF viewRect = new RectF();
    private RectF drawableRect = new RectF();
    private Matrix shaderMatrix = new Matrix();
    /**
     * Stays false while the AppCompatImageView constructor runs, which can already set an image,
     * and before this class's field initialisers have run. During that time updateShader only
     * records pendingUpdate.
     */
    private boolean ready;
    private boolean pendingUpdate;
    int coverColor;
    /**
     * A BitmapDrawable returns its own bitmap. A ColorDrawable, or a drawable without an intrinsic
     * size, is rendered into a 1x1 bitmap, and other drawables at their intrinsic size. Returns null
     * for a null drawable or when allocation runs out of memory.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            // The drawable's bounds match the new bitmap, so it fills it. A ColorDrawable ends up
            // as a single pixel of its colour.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An image set by the super constructor only marked pendingUpdate; the shader is built now.
        ready = true;
        if (pendingUpdate) {
            pendingUpdate = false;
            updateShader();
        }
    }

    private void updateShader() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }
        // If there is no bitmap (null drawable or failed conversion), the previous shader and
        // paints stay as they are.
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setAntiAlias(true);
        fillPaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        // Reads the current view size, which is 0x0 before layout. onSizeChanged calls this again
        // once the real size is known.
        viewRect.set(0, 0, getWidth(), getHeight());
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);
        drawableRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        radius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);
        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;
        shaderMatrix.set(null);
        // Centre-crop. Cross-multiplying compares aspect ratios without dividing. A 200x100 bitmap
        // in a 50x50 target is relatively wider, so scale is 50/100 = 0.5 and dx = (50 - 100) *
        // 0.5 = -25.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // Adds 0.5 and truncates toward zero, so -25 becomes -24. borderWidth is then added so the
        // image starts inside the ring.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            // Only the paint colour changes, so a redraw is enough. A width change goes through
            // updateShader instead, because both radii and the image offset depend on it.
            borderPaint.setColor(this.borderColor);
            invalidate();
        }
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            updateShader();
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Always reports CENTER_CROP, the cropping updateShaderMatrix performs.
        return DEFAULT_SCALE_TYPE;
    }



    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {

        // The inverse-filled circle covers everything outside the circle, and DIFFERENCE removes
        // it from the clip. The ImageView drawing below is therefore kept inside the circle.
        if(circleType == 3){
            Path path = new Path();
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            path.addCircle(getWidth()/2, getHeight()/2,radius, Path.Direction.CCW);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        }
        // Type 1 draws only through the shader. Every other type lets ImageView draw the drawable
        // normally first.
        if(circleType != 1){
            super.onDraw(canvas);
        }
        // With an inverse fill type, drawPath paints coverColor everywhere outside the circle,
        // leaving a round window onto the image.
        if(circleType == 2){
            if(coverPaint == null){
                coverPaint = new Paint();
            }
            if(coverColor == 0){
                coverColor = Color.parseColor("#00000000");
            }
            coverPaint.setColor(coverColor);
            Path path = new Path();
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            path.addCircle(getWidth()/2, getHeight()/2,radius, Path.Direction.CCW);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG));
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(coverColor);
            canvas.drawPath(path,p);
        }else if((circleType == 1)&&(getDrawable() != null)){
            // toBitmap turns a ColorDrawable into a 1x1 bitmap, so that case draws a fully
            // transparent circle instead of stretching the pixel.
            if(getDrawable() instanceof ColorDrawable){
                Paint p = new Paint();
                p.setColor(Color.TRANSPARENT);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, p);
            }else{
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, fillPaint);
                // The ring is drawn only for a non-zero width, on borderRadius, between the image
                // circle and the view edge.
                if (borderWidth != 0) {
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangles, radii and shader matrix all depend on the view size, so they are rebuilt
        // here.
        updateShader();
    }

    /**1是圆形，2是镂空图案感兴趣，3是不规则图形**/
    public void setCircleType(int type){
        this.circleType = type;
    }

    public void setCoverCircleColor(int color){
        this.coverColor = color;
    }
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // getDrawable is read after super has resolved the resource or URI, so the shader follows
        // the drawable ImageView actually holds.
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        updateShader();

    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other scale type throws. CENTER_CROP is accepted but not passed on to super.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

}

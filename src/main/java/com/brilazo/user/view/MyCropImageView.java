/*
 * Extends ZoomImageView to crop a centred square from what the view shows. setViewSize stores the
 * view size and centres a 200 dp crop square, which it passes to setCropRect. It then sets both
 * the minimum and the current zoom to the value computeMinZoom derives. saveCroppedImage cuts that
 * square out of the drawing cache, scales it to 200 px and writes it with BitmapSaver.
 */
package com.brilazo.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/***********************************************************
 * directions  用于裁剪个人封面
 **********************************************************/
public class MyCropImageView extends ZoomImageView {

    /**
     * 图片宽度
     */
    private int imageWidth;
    /**
     * 图片高度
     */
    private int imageHeight;
    /**
     * 控件宽度
     */
    private int viewWidth;
    /**
     * 控件高度
     */
    private int viewHeight;
    /**
     * 截图区域
     */
    private Rect viewRect = new Rect();
    private Rect cropRect = null;
    private Paint coverPaint = new Paint();
    private Paint holePaint = new Paint();
    int coverColor = 0x99000000;
    private boolean ready = false;
    public String tag = getClass().getSimpleName();
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

    public MyCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Software layers are forced only on API levels 11 to 17, from HONEYCOMB up to but not
        // including JELLY_BEAN_MR2.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
    }

    private float dpToPx(float dp){
        // Rounds to whole pixels by adding 0.5 and truncating. At density 3, 200 dp gives 600.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * 小圆点
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        // The output is 10 px smaller each way. SRC_IN keeps the source's top-left area, unscaled,
        // only inside a circle of half the new width.
        int width = bitmap.getWidth()-10;
        int height = bitmap.getHeight()-10;
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 更新截图区域
     */
    private void setupCropRect() {
        int holeSize = (int)dpToPx(200);
        int offsetX = (viewWidth - holeSize) / 2;
        int offsetY = (viewHeight - holeSize) / 2;
        viewRect.set(0, 0, viewWidth, viewHeight);
        // A new Rect is built on every call, and the same object is handed to setCropRect.
        cropRect = new Rect(offsetX, offsetY, holeSize + offsetX, holeSize + offsetY);
        coverPaint.setColor(coverColor);
        holePaint.setColor(Color.TRANSPARENT);
        setCropRect(cropRect);
    }

    /**
     * 计算图片的最小缩放值
     */
    private float computeMinZoom() {
        float minZoom = 1.0f;
        float w = getRealWidth();
        float h = getRealHeigh();
        // The larger crop-to-image ratio is used so the image covers the square. Example: 1000x500
        // with a 500 crop gives 0.5 and 1.0, so 1.0; a 190x190 image with a 200 crop gives about
        // 1.05, zooming it up.
        if (h > cropRect.height() || w > cropRect.width()) {
            float scaleWidth = cropRect.width() * 1.0f / w;
            float scaleHeight = cropRect.height() * 1.0f / h;
            minZoom = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
        } else {
            float scaleWidth = cropRect.width() * 1.0f / w;
            float scaleHeight = cropRect.height() * 1.0f / h;
            minZoom = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
        }
        return minZoom;
    }

    /**
     * Order matters: computeMinZoom reads cropRect, which setupCropRect builds from the size just
     * stored.
     */
    public void setViewSize(int width,int height){
        this.viewWidth = width;
        this.viewHeight = height;
        setupCropRect();
        float minZoom = computeMinZoom();
        setMinZoom(minZoom);
        setZoom(minZoom);
    }

    public boolean saveCroppedImage(String savePath) {
        // The drawing cache holds the view as currently rendered, zoom and pan included, so the
        // cut-out matches what is on screen.
        setDrawingCacheEnabled(true);

        Bitmap bitmap = getDrawingCache();

        // Scales the square to 200 px across; a 600 px square gives a ratio of one third.
        // cropRect.width serves for both sides because setupCropRect builds the square with equal
        // sides.
        float ratio = 200f / cropRect.width();
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);
        Bitmap cropedBitmap = Bitmap.createBitmap(bitmap,
                cropRect.left, cropRect.top,
                cropRect.width(), cropRect.width(),
                matrix, false);


        boolean isSaved = BitmapSaver.saveBitmap(savePath,cropedBitmap);

        Bitmap circleBitmap = toCircleBitmap(cropedBitmap);

        setDrawingCacheEnabled(false);
        bitmap.recycle();
        cropedBitmap.recycle();

        return isSaved;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // bitmap must not be null, since its size is read right after super stores it.
        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();
    }
}

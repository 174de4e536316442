/*
 * Draws a translucent black cover over its whole area with a round transparent hole in the middle,
 * edged by a 1 dp accent-coloured ring. setSize stores the size, builds the full rectangle and the
 * hole square, and invalidates. onDraw reads holeRect, which only setSize creates, so setSize has
 * to run before the first draw.
 */
package com.brilazo.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.brilazo.common.util.AppUtils;
import com.brilazo.user.R;

/***********************************************************
 * directions  用于绘制个人封面
 **********************************************************/
public class MyCoverView extends View {

    private int width,height;
    /**
     * 截图区域
     */
    private Rect fullRect = new Rect();
    private Rect holeRect = null;
    private Paint coverPaint = new Paint();
    private Paint holePaint = new Paint();
    /**
     * Black at alpha 0x99, that is 153 of 255.
     */
    int coverColor = 0x99000000;
    private boolean measured = false;

    public MyCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }


    /**
     * 更新截图区域
     */
    private void updateRects() {
        // At 1080x1920 px and density 3, the 600 px square starts at (240, 660).
        int holeSize = AppUtils.dpToPx(getContext(),200);
        int offsetX = (width - holeSize) / 2;
        int offsetY = (height - holeSize) / 2;
        fullRect.set(0, 0, width, height);
        holeRect = new Rect(offsetX, offsetY, holeSize + offsetX, holeSize + offsetY);
        coverPaint.setColor(coverColor);
        holePaint.setColor(Color.TRANSPARENT);
        invalidate();
    }

    private void drawHoleBorder(Canvas canvas,float cx,float cy){
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.colorAccent));
        paint.setAntiAlias(true);
        float px = AppUtils.dpToPx(getContext(),1);
        // The radius is half the hole width, and the 1 dp stroke is centred on the hole's edge. It
        // is drawn after restore, so the clip does not hide it.
        float radius = holeRect.width()/2;
        paint.setStrokeWidth(AppUtils.dpToPx(getContext(),1));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx,cy,radius ,paint);
    }

    public void setSize(int width,int height){
        this.width = width;
        this.height = height;
        updateRects();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        canvas.save();
        Path path = new Path();
        // Integer division runs before the float conversion, so an odd sum of edges rounds down.
        float x = (holeRect.left+holeRect.right)/2;
        float y = (holeRect.top+holeRect.bottom)/2;
        path.addCircle(x,y, holeRect.width()/2, Path.Direction.CCW);
        // DIFFERENCE removes the circle from the clip, so the rectangle below covers everything
        // but the hole. save and restore limit that clip to the cover fill.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(fullRect, coverPaint);
        canvas.restore();
        drawHoleBorder(canvas,x,y);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

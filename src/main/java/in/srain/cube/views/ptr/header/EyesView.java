/*
 * Draws an eye: a small pupil, a larger iris circle over it, and two curved lid outlines whose
 * bulge follows a 0–100 progress value set by setProgress or stepped by blinkRunnable. Both only
 * invalidate, and onDraw rebuilds the geometry each frame. updateBounds must run before the paths
 * are built, because getPathTop reads the centerX/centerY it copies from eyeBounds.
 */
package in.srain.cube.views.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * The decorate for the header of ptr
 */
public class EyesView extends View {

    private static final int lightEyeColor = Color.parseColor("#607d8b");
    private static final int lightIrisColor = Color.parseColor("#ff5f5f");

    private static final int darkEyeColor = Color.parseColor("#808080");
    private static final int darkIrisColor = Color.parseColor("#4d4d4d");

    /**
     * Rounds half up to whole pixels: 24 dp at density 1.5 gives 36.5, truncated to 36.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    private Paint eyePaint;
    private Paint irisPaint;
    private Paint outlinePaint;
    private Rect eyeBounds = new Rect();
    private int irisRadius;
    private int lidTravel;
    private int lidInset;
    private int pupilRadius;

    private int progress = 0;
    private int centerX;
    private int centerY;

    private int eyeColor;
    private int irisColor;
    boolean reverse;
    boolean holding;
    private boolean frozen = false;
    private int blinkCount;

    public EyesView(Context context) {
        super(context);
        init();
    }

    public EyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public static boolean isDarkTheme(Context context) {
        return context.getSharedPreferences("_info",
                Context.MODE_PRIVATE).getBoolean("_isDarkTheme", false);
    }

    private void init() {
        // Colors are picked once here, so a later theme change does not reach an existing view.
        final boolean isDarkTheme = isDarkTheme(getContext());
        eyeColor = isDarkTheme ? darkEyeColor : lightEyeColor;
        irisColor = isDarkTheme ? darkIrisColor : lightIrisColor;        
        eyePaint = new Paint();
        eyePaint.setAntiAlias(true);
        irisPaint = new Paint();
        irisPaint.setAntiAlias(true);
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(irisColor);
        irisPaint.setColor(irisColor);
        eyePaint.setColor(eyeColor);
        // Software rendering keeps the clipPath calls in onDraw independent of
        // hardware-acceleration support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // At density 2.0 the iris radius is 48/2 = 24 px, the lid travel is (int)(12 × 2.26) = 27
        // px, the lid inset is 4 px and the pupil radius is 10 px.
        irisRadius = dipToPx(getContext(), 24) / 2;
        lidTravel = (int) (dipToPx(getContext(), 6) * 2.26);
        lidInset = dipToPx(getContext(), 2);
        pupilRadius = dipToPx(getContext(), 5);
    }

    private void drawIris(Canvas canvas) {
        this.updateBounds();
        canvas.drawCircle(eyeBounds.centerX(), eyeBounds.centerY(),
                irisRadius, irisPaint);
    }

    private void updateBounds() {
        // Bounds are set only while the rect is empty, so after the first draw the eye keeps its
        // place even if the view is resized. At density 2.0 on a 200×100 view the box is
        // (76,26)-(124,74).
        if (eyeBounds.isEmpty()) {
            final int width = getWidth();
            final int height = getHeight();
            final int left = width / 2 - irisRadius;
            final int right = left + (irisRadius * 2);
            final int top = height / 2 - irisRadius;
            final int bottom = top + (irisRadius * 2);
            eyeBounds.set(left, top, right, bottom);
        }
        // 初始化中心点的 XY 坐标
        centerX = eyeBounds.centerX();
        centerY = eyeBounds.centerY();
    }

    private void drawPupil(Canvas canvas) {
        this.updateBounds();
        canvas.drawCircle(eyeBounds.centerX(), eyeBounds.centerY(),
                pupilRadius, eyePaint);
    }

    private float getHeighByProgress() {
        // Division is done on ints before the float conversion: with lidTravel 27, progress 50
        // gives 1350/100 = 13, not 13.5.
        return progress * lidTravel / 100;
    }

    private Path getPathBottom() {
        Path path = new Path();
        path.moveTo(eyeBounds.left + lidInset, eyeBounds.centerY());
        final float offsetY = eyeBounds.centerY() + getHeighByProgress();
        // The first control point equals the start, and the second sits offsetY below center. The
        // closed curve therefore encloses a downward lens that grows with progress and is empty at
        // 0.
        path.cubicTo(eyeBounds.left + lidInset, eyeBounds.centerY(),
                eyeBounds.centerX(), offsetY,
                eyeBounds.right - lidInset, eyeBounds.centerY());
        return path;
    }


    private Path getPathTop() {
        Path path = new Path();
        path.moveTo(eyeBounds.left + lidInset, centerY);
        path.cubicTo(eyeBounds.left + lidInset, centerY,
                centerX, centerY - getHeighByProgress(),
                eyeBounds.right - lidInset, centerY);
        return path;
    }

    
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.save();
        // The pupil is drawn unclipped. The iris drawn later covers it except inside the clipped
        // lid lenses, so at progress 0 only the iris shows.
        drawPupil(canvas);
        canvas.save();
        canvas.restore();
        Path pathTop = getPathTop();
        Path pathBottom = getPathBottom();
        // DIFFERENCE removes both lens areas, so drawIris paints only outside the region between
        // the curves.
        canvas.clipPath(pathTop, Region.Op.DIFFERENCE);
        canvas.clipPath(pathBottom, Region.Op.DIFFERENCE);
        drawIris(canvas);
        // Returns to the state saved before the pupil was drawn, dropping both clips so the
        // outlines are stroked in full.
        canvas.restore();
        canvas.drawPath(pathTop, outlinePaint);
        canvas.drawPath(pathBottom, outlinePaint);
        canvas.save();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * While frozen is true, calls are ignored. The value is not clamped, so 200 doubles the lid
     * height.
     */
    public void setProgress(int percent) {
        if(!frozen) {
            this.progress = percent;
            invalidate();
        }
    }

    Handler handler = new Handler();

    // Blink loop: steps the lid progress and reposts itself, pausing longer on every second full close
    Runnable blinkRunnable = new Runnable() {

        @Override
        public void run() {
            // Each run takes one step of the cycle 0 → 50 → 100 → 49 → 0. reverse is set at 0 and
            // cleared at 100, which sends a value below 50 up to 50 or down to 0.
            if(progress == 100) {
                reverse = false;
            } else if(progress == 0) {
                reverse = true;
            }
            if(progress >= 50) {
                progress = progress == 100 ? 49 : 100;
            } else {
                progress = reverse ? 50 : 0;
            }
            invalidate();
            if(progress == 100) {
                blinkCount++;
            }
            // The flag is true only for the step that lands on 100 with an even count; the next
            // step waits 120 ms again.
            holding = progress == 100 && blinkCount % 2 == 0;
            handler.postDelayed(blinkRunnable, holding ? 500 : 120);
        }
    };


}

/*
 * Wraps an activity's content in a frame whose ViewDragHelper drives left-edge swipes.
 * attachToActivity moves the decor's first child into it, and touches reach the helper only while
 * the layout is enabled and attached. The drag callback updates contentLeft, which onLayout
 * applies and drawChild uses to paint the scrim and shadow. On release the content settles back to
 * 0 or out to full width, computeScroll animates that settle frame by frame, and reaching full
 * width finishes the activity. Listeners hear the drag state, progress and edge touches as they
 * happen.
 */
package com.brilazo.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content so that a drag from the left edge slides it to the right, over a
 * shadow and a darkening scrim; let go past 30% of the width (or flung right) it slides out
 * and the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    private static final float SCROLL_THRESHOLD = 0.3f;
    private static final int SCRIM_COLOR = 0x99000000;
    private static final int SHADOW_WIDTH_DP = 12;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final Drawable shadow;
    private final int shadowWidth;
    private Activity activity;
    private View contentView;
    private boolean enable = true;
    private boolean inLayout;
    private int contentLeft;
    private float scrollPercent;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
        // Flings slower than 400dp per second reach onViewReleased as zero velocity, so the 30%
        // threshold decides them.
        dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * 400);
        // E.g. the shadow is 36px wide at density 3.
        shadowWidth = (int) (getResources().getDisplayMetrics().density * SHADOW_WIDTH_DP);
        // The gradient runs right to left, so it is darkest where it meets the content and fades
        // to transparent away from it.
        shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x33000000, 0x00000000});
    }

    /**
     * Told about the drag: its ViewDragHelper state, how far the content has moved (0 to 1), and
     * a touch on the edge that may start a drag.
     */
    public interface SwipeListener {
        void onScrollStateChange(int state);

        void onScrollChange(int edge, float percent);

        void onEdgeTouch();
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /**
     * Moves the activity's decor content into this layout and puts this layout in its place. The
     * content gets the theme's window background, since the window itself is made transparent.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        // 0 when the theme sets no window background; the content then keeps its own.
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child becomes this layout's only child and the view that is dragged.
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        // Added only after the child has left decor, since a view can have just one parent.
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or not yet attached, the layout never takes touches from the content.
        if (!enable || contentView == null) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ViewDragHelper can lose track of a pointer on multi-touch.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || contentView == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returns true so that the rest of the gesture keeps coming here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only contentView is laid out, and super.onLayout is not called. The child is placed at
        // contentLeft rather than 0, so a relayout during a drag leaves it where the drag put it.
        inLayout = true;
        if (contentView != null) {
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
        inLayout = false;
    }

    @Override
    public void requestLayout() {
        // Drops requests made while onLayout runs, i.e. those the child raises while it is being
        // laid out.
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Scrim and shadow are drawn only while the helper is dragging or settling, and before the
        // content itself, so the content covers them from its edge on.
        boolean dragging = child == contentView && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
        if (dragging) {
            // The scrim darkens what is uncovered, less as the content moves away.
            int alpha = (int) (((SCRIM_COLOR >>> 24) & 0xff) * (1 - scrollPercent));
            // E.g. the base alpha 0x99 is 153: at 40% scrolled the scrim alpha is 91, and near
            // 100% it falls to 0. The clip keeps the scrim in the strip left of the content.
            canvas.save();
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor((alpha << 24) | (SCRIM_COLOR & 0xffffff));
            canvas.restore();
            // The shadow sits just left of the content, shadowWidth wide and the content's full
            // height.
            shadow.setBounds(child.getLeft() - shadowWidth, child.getTop(), child.getLeft(), child.getBottom());
            shadow.draw(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void computeScroll() {
        // True while a settle started in onViewReleased is still moving; each frame posts the next
        // until it stops.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Only a drag that starts on the edge captures the content (onEdgeDragStarted).
            return false;
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            for (SwipeListener listener : listeners) {
                listener.onEdgeTouch();
            }
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // Captures the view directly, bypassing tryCaptureView, so only drags that start at
            // the edge move the content.
            if (enable && contentView != null) {
                dragHelper.captureChildView(contentView, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal motion as a drag; it is 0 while
            // disabled.
            return enable ? child.getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left between 0 and the width. E.g. with width 1080, left -20 becomes 0 and
            // left 1200 becomes 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Stored for onLayout, so that relayouts keep the dragged position.
            contentLeft = left;
            // E.g. left 324 of a width of 1080 gives 0.3.
            scrollPercent = Math.abs((float) left / changedView.getWidth());
            invalidate();
            for (SwipeListener listener : listeners) {
                listener.onScrollChange(EDGE_LEFT, scrollPercent);
            }
            // Runs when the drag or settle reaches full width. The isFinishing check stops a
            // second finish when more position callbacks arrive at 1. The transition is zeroed
            // because the content has already slid away.
            if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling goes out and any leftward one returns. With zero velocity the
            // position decides: released at 0.35 (more than 0.3) it goes out, at 0.25 it returns.
            boolean out = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD);
            // Starts the settle that computeScroll then animates.
            dragHelper.settleCapturedViewAt(out ? releasedChild.getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : listeners) {
                listener.onScrollStateChange(state);
            }
        }
    }
}

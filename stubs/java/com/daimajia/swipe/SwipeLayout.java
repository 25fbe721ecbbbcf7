// Stand-in for AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout), written from the app's callers.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose surface (child 1) can be dragged to the left to reveal the bottom view (child 0)
 * underneath. The surface slides by at most the bottom view's width, so the bottom view is
 * expected to sit at the right edge (e.g. wrap_content with layout_gravity right/end). On release
 * the row opens when dragged past half that width or flung left, and closes otherwise.
 */
public class SwipeLayout extends FrameLayout {

    /** Told when the row settles open or closed. */
    public interface OnSwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final int touchSlop;
    private final int minFlingVelocity;
    private OnSwipeListener onSwipeListener;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    /**
     * This keeps a single listener that each call replaces, whereas the real library's
     * addSwipeListener keeps several and also reports the start of a drag and its progress.
     */
    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    public View getBottomView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public View getSurfaceView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public boolean isOpen() {
        return open;
    }

    /** Reveals the bottom view. */
    public void open() {
        setOpen(true);
    }

    /** Covers the bottom view again. */
    public void close() {
        setOpen(false);
    }

    private int revealWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    private void setOffset(float x) {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(Math.max(-revealWidth(), Math.min(0f, x)));
        }
    }

    private float currentOffset() {
        View surface = getSurfaceView();
        return surface == null ? 0f : surface.getTranslationX();
    }

    /**
     * The surface jumps straight to its end position. The real SwipeLayout animates open() and
     * close() by default.
     */
    private void setOpen(boolean newOpen) {
        boolean changed = open != newOpen;
        open = newOpen;
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(newOpen ? -revealWidth() : 0f);
        }
        if (changed && onSwipeListener != null) {
            if (newOpen) {
                onSwipeListener.onOpen(this);
            } else {
                onSwipeListener.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (open && !dragging) {
            setOffset(-revealWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackMove(ev);
                return dragging || checkStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackMove(ev);
                if (dragging || checkStart(ev)) {
                    setOffset(startOffset + ev.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackMove(ev);
                if (dragging) {
                    setOffset(startOffset + ev.getX() - downX);
                    settle();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setOpen(open);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startOffset = currentOffset();
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void trackMove(MotionEvent ev) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
    }

    private boolean checkStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    private void settle() {
        float velocityX = 0f;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocityX = velocityTracker.getXVelocity();
        }
        boolean shouldOpen;
        if (velocityX < -minFlingVelocity) {
            shouldOpen = true;
        } else if (velocityX > minFlingVelocity) {
            shouldOpen = false;
        } else {
            shouldOpen = -currentOffset() > revealWidth() / 2f;
        }
        setOpen(shouldOpen);
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

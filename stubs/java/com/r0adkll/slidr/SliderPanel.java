// Stand-in for Slidr 2.0.x: the touch-intercepting panel Slidr.attach wraps the window content in (own design).
package com.r0adkll.slidr;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrListener;

/**
 * A drag that starts within the edge area (or anywhere when the config is not edge-only) and
 * moves right mostly horizontally slides the content. On release the activity is finished when
 * the drag passed the distance threshold (fraction of the width) or the x-velocity is over the
 * velocity threshold; otherwise the content returns.
 */
public class SliderPanel extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private final Activity activity;
    private final SlidrConfig config;
    private final int touchSlop;
    private final Paint scrimPaint = new Paint();

    private boolean candidate;
    private boolean dragging;
    private float downX;
    private float downY;
    private float offset;
    private VelocityTracker velocityTracker;

    public SliderPanel(Activity activity, SlidrConfig config) {
        super(activity);
        this.activity = activity;
        this.config = config;
        float sensitivity = config.getSensitivity() > 0 ? config.getSensitivity() : 1f;
        this.touchSlop = Math.max(1, (int) (ViewConfiguration.get(activity).getScaledTouchSlop() / sensitivity));
        setWillNotDraw(false);
    }

    private int panelWidth() {
        int w = getWidth();
        return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
    }

    private void begin(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        // Only drags to the right from the left side are handled, and config.getPosition() is
        // never read, unlike Slidr, which slides from whichever side the configured position
        // names.
        candidate = !config.isEdgeOnly() || downX <= config.getEdgeSize() * panelWidth();
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = candidate ? VelocityTracker.obtain() : null;
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
    }

    /** Starts dragging once the move passes the slop to the right, more across than down. */
    private boolean checkStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            notifyState(STATE_DRAGGING);
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                begin(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!candidate) {
                    return false;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                return dragging || checkStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                candidate = false;
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down event.
                begin(ev);
                return candidate;
            case MotionEvent.ACTION_MOVE:
                if (!candidate) {
                    return false;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                if (!dragging && !checkStart(ev)) {
                    return true;
                }
                moveTo(Math.max(0f, ev.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
                if (!candidate) {
                    return false;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                if (dragging) {
                    moveTo(Math.max(0f, ev.getX() - downX));
                    release();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveTo(0f);
                    notifyState(STATE_IDLE);
                }
                endTouch();
                return true;
            default:
                return candidate;
        }
    }

    private void endTouch() {
        candidate = false;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void release() {
        float velocityX = 0f;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocityX = velocityTracker.getXVelocity();
        }
        int width = panelWidth();
        boolean close = offset > config.getDistanceThreshold() * width
                || velocityX > config.getVelocityThreshold();
        SlidrListener listener = config.getListener();
        // The content jumps straight to the width or back to zero, so the state goes from dragging
        // to idle and STATE_SETTLING is never sent; Slidr instead animates the content into place
        // through ViewDragHelper and reports the settling state while it moves.
        if (close) {
            moveTo(width);
            notifyState(STATE_IDLE);
            if (listener != null) {
                listener.onSlideClosed();
            }
            activity.finish();
            activity.overridePendingTransition(0, 0);
        } else {
            moveTo(0f);
            notifyState(STATE_IDLE);
            if (listener != null) {
                listener.onSlideOpened();
            }
        }
    }

    private void moveTo(float x) {
        offset = x;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(x);
        }
        SlidrListener listener = config.getListener();
        if (listener != null) {
            listener.onSlideChange(Math.min(1f, offset / panelWidth()));
        }
        invalidate();
    }

    private void notifyState(int state) {
        SlidrListener listener = config.getListener();
        if (listener != null) {
            listener.onSlideStateChanged(state);
        }
    }

    /** Dims the strip uncovered on the left, fading from the start to the end alpha. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset > 0f) {
            float percent = Math.min(1f, offset / panelWidth());
            float alpha = config.getScrimStartAlpha()
                    + (config.getScrimEndAlpha() - config.getScrimStartAlpha()) * percent;
            int color = config.getScrimColor();
            scrimPaint.setColor(Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawRect(0, 0, offset, getHeight(), scrimPaint);
        }
    }
}

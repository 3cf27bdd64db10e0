package com.lorretec.eweixin.commonUI.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A swipe-to-reveal row: its first child lies under its last child (the surface); dragging the
 * surface to the left reveals the first child, and it snaps open or shut when let go. A tap that
 * is no drag is the row's tap in its list.
 */
public class SwipeLayout extends FrameLayout {
    private boolean swipeEnabled = true;
    private boolean dragging;
    private float downX, downY, startOffset;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether a drag reveals the first child; turning it off shuts the row. */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) {
            setOffset(0);
        }
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    /** Moves the surface; the first child takes touches only while it shows. */
    private void setOffset(float x) {
        if (getChildCount() > 1) {
            x = Math.max(-getChildAt(0).getWidth(), Math.min(0, x));
            surface().setTranslationX(x);
            getChildAt(0).setVisibility(x < 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return swipeEnabled && track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!swipeEnabled || getChildCount() < 2) {
            return super.onTouchEvent(e);
        }
        boolean wasDragging = dragging;
        track(e);
        if (dragging) {
            setOffset(startOffset + e.getX() - downX);
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int width = getChildAt(0).getWidth();
            setOffset(surface().getTranslationX() < -width / 2f ? -width : 0);
            if (!wasDragging && action == MotionEvent.ACTION_UP && getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) getParent();
                int position = list.getPositionForView(this);
                if (position != AdapterView.INVALID_POSITION) {
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
            }
            dragging = false;
        }
        return true;
    }

    /** Follows a gesture; true once it is a horizontal drag. */
    private boolean track(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            startOffset = getChildCount() > 1 ? surface().getTranslationX() : 0;
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(e.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(e.getY() - downY)) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }
}

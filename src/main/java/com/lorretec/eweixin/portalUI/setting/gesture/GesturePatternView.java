package com.lorretec.eweixin.portalUI.setting.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The 3x3 gesture pad: the user joins points in one stroke. When the finger lifts, the points
 * are reported in order as digits, "0" top left to "8" bottom right (row by row).
 */
public class GesturePatternView extends View {
    public interface OnPatternListener {
        void onPatternDrawn(String pattern);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder pattern = new StringBuilder();
    private OnPatternListener listener;
    private float fingerX;
    private float fingerY;

    public GesturePatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /** The centre of point i; the pad is a square centred in the view. */
    private float centreX(int i) {
        return (getWidth() - 3 * cell()) / 2 + (i % 3 + 0.5f) * cell();
    }

    private float centreY(int i) {
        return (getHeight() - 3 * cell()) / 2 + (i / 3 + 0.5f) * cell();
    }

    /** The point under (x, y), -1 for none: each point answers within a third of its cell. */
    private int pointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centreX(i), y - centreY(i)) < cell() / 3) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.setLength(0);
                // falls through: the touch-down point may be the first one
            case MotionEvent.ACTION_MOVE:
                int point = pointAt(event.getX(), event.getY());
                if (point >= 0 && pattern.indexOf("" + point) < 0) {
                    pattern.append(point);
                }
                fingerX = event.getX();
                fingerY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                String drawn = pattern.toString();
                pattern.setLength(0);
                if (!drawn.isEmpty() && listener != null) {
                    listener.onPatternDrawn(drawn);
                }
                break;
            default:
                pattern.setLength(0);
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            paint.setColor(pattern.indexOf("" + i) >= 0 ? Color.rgb(30, 136, 229) : Color.LTGRAY);
            canvas.drawCircle(centreX(i), centreY(i), cell() / 6, paint);
        }
        paint.setColor(Color.rgb(30, 136, 229));
        for (int k = 1; k <= pattern.length(); k++) {
            int from = pattern.charAt(k - 1) - '0';
            float toX = k < pattern.length() ? centreX(pattern.charAt(k) - '0') : fingerX;
            float toY = k < pattern.length() ? centreY(pattern.charAt(k) - '0') : fingerY;
            canvas.drawLine(centreX(from), centreY(from), toX, toY, paint);
        }
    }
}

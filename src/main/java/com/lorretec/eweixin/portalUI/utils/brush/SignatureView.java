/*
 * Gathers one handwritten character as a single Path from touch events and draws it with a
 * round-capped stroke paint. Each pen lift posts finishCharacter after COMPLETE_DELAY. A pen-down
 * before then cancels it, so several strokes join into one character. finishCharacter crops the
 * path's bounds, plus half the pen width, into a new bitmap, clears the pad, and then hands the
 * bitmap to the listener. Pen colour and size apply to the whole current path, because it is drawn
 * with one paint.
 */
package com.lorretec.eweixin.portalUI.utils.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The hand-writing pad: one character at a time. When the pen has been up for a moment, the
 * character (the written area, cut out) goes to the OnTextCompleteListener and the pad clears.
 */
public class SignatureView extends View {
    /** How long the pen stays up before the character counts as finished. */
    static final long COMPLETE_DELAY = 800;

    public interface OnTextCompleteListener {
        void onComplete(Bitmap bitmap);
    }

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    /**
     * Set on every pen-down and cleared by clearCanvas. While it is false, finishCharacter returns
     * without making a bitmap.
     */
    private boolean written;
    private int penSize = 22;
    private OnTextCompleteListener listener;

    /**
     * Posted on the view, so it runs on the UI thread together with the touch handling that
     * cancels it.
     */
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            finishCharacter();
        }
    };

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(penSize);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPenSize(int size) {
        penSize = size;
        paint.setStrokeWidth(size);
        invalidate();
    }

    public void setOnTextCompleteListener(OnTextCompleteListener listener) {
        this.listener = listener;
    }

    /** Drops the character being written. */
    public void clearCanvas() {
        removeCallbacks(complete);
        path.reset();
        written = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the pending finish, so a stroke started within the delay extends the
                // same character.
                removeCallbacks(complete);
                path.moveTo(x, y);
                // The tiny segment makes a single tap draw a round dot; a bare moveTo would draw
                // nothing.
                path.lineTo(x + 0.1f, y);
                written = true;
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // Each lift restarts the wait, because the next down removes any pending callback
                // before it is reposted here.
                postDelayed(complete, COMPLETE_DELAY);
                break;
            default:
                // Other actions, such as cancel, neither change the path nor schedule a finish.
                return false;
        }
        invalidate();
        return true;
    }

    private void finishCharacter() {
        if (!written) {
            return;
        }
        path.computeBounds(bounds, true);
        // Covers the half of the stroke that lies outside the path's geometric bounds, plus one
        // pixel. With penSize 22 the pad is 12, so bounds from 100 to 180 crop from 88 to 192,
        // which gives a 104-pixel-wide bitmap.
        float pad = penSize / 2f + 1;
        int left = (int) Math.max(0, bounds.left - pad);
        int top = (int) Math.max(0, bounds.top - pad);
        // The right and bottom edges are clamped to the view size once it is laid out, and left
        // and top are clamped at 0. Width and height are at least 1, because createBitmap needs
        // positive sizes.
        int width = (int) Math.max(1, Math.min(getWidth() > 0 ? getWidth() : Integer.MAX_VALUE, bounds.right + pad) - left);
        int height = (int) Math.max(1, Math.min(getHeight() > 0 ? getHeight() : Integer.MAX_VALUE, bounds.bottom + pad) - top);
        Bitmap character = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(character);
        // Shifting by the crop origin places the character's top left at the bitmap's origin.
        canvas.translate(-left, -top);
        canvas.drawPath(path, paint);
        // The pad is cleared before the callback, so the listener sees an empty pad, and the
        // bitmap no longer depends on the path.
        clearCanvas();
        if (listener != null) {
            listener.onComplete(character);
        }
    }
}

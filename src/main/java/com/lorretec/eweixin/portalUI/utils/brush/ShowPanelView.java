package com.lorretec.eweixin.portalUI.utils.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The written characters in lines, each scaled to the line height, with a blinking line after
 * the last one where the next goes. getWidthLocation and getHeightLocation give the size of the
 * written area (from the top left), which the signature screen cuts out.
 */
public class ShowPanelView extends View {
    private static final long BLINK = 500;

    public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    private final Paint paint = new Paint();
    private final Rect dst = new Rect();
    private boolean hideLine;
    private boolean lineOn;
    private boolean blinking;
    /** The end of the written area, from the last layout of the characters. */
    private int usedWidth;
    private int usedHeight;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            lineOn = !lineOn;
            invalidate();
            if (blinking) {
                postDelayed(this, BLINK);
            }
        }
    };

    public ShowPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
    }

    private int lineHeight() {
        return Math.max(1, (int) (48 * getResources().getDisplayMetrics().density));
    }

    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
        refersh();
    }

    /** Removes the last character. */
    public void deletBitmap() {
        if (!bitmaps.isEmpty()) {
            bitmaps.remove(bitmaps.size() - 1);
        }
        refersh();
    }

    public void deletAllBitmap() {
        bitmaps.clear();
        refersh();
    }

    /** Starts the blinking line. */
    public void startLine() {
        blinking = true;
        removeCallbacks(blink);
        post(blink);
    }

    public void stopTimer() {
        blinking = false;
        removeCallbacks(blink);
    }

    public void setHideLine(boolean hide) {
        hideLine = hide;
        invalidate();
    }

    /** Lays the characters out again and redraws. */
    public void refersh() {
        layoutCharacters(null);
        invalidate();
    }

    public int getWidthLocation() {
        return Math.max(1, Math.min(usedWidth, getWidth() > 0 ? getWidth() : usedWidth));
    }

    public int getHeightLocation() {
        return Math.max(1, Math.min(usedHeight, getHeight() > 0 ? getHeight() : usedHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] cursor = layoutCharacters(canvas);
        if (!hideLine && lineOn) {
            canvas.drawLine(cursor[0], cursor[1], cursor[0], cursor[1] + lineHeight(), paint);
        }
    }

    /** Places the characters (drawing them when canvas is given); the next character's top left. */
    private int[] layoutCharacters(Canvas canvas) {
        int lineHeight = lineHeight();
        int maxWidth = getWidth() > 0 ? getWidth() : Integer.MAX_VALUE;
        int x = 0;
        int y = 0;
        usedWidth = 0;
        for (Bitmap bitmap : bitmaps) {
            int width = Math.max(1, bitmap.getWidth() * lineHeight / Math.max(1, bitmap.getHeight()));
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                y += lineHeight;
            }
            if (canvas != null) {
                dst.set(x, y, x + width, y + lineHeight);
                canvas.drawBitmap(bitmap, null, dst, null);
            }
            x += width;
            usedWidth = Math.max(usedWidth, x);
        }
        usedHeight = bitmaps.isEmpty() ? 0 : y + lineHeight;
        return new int[]{x, y};
    }
}

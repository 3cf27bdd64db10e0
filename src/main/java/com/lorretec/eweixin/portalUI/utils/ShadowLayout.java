/*
 * Draws a white rounded rectangle with a shadow behind the children, inset by the padding. The
 * left padding sets both the corner radius and the shadow blur (half of it); for example, 16 px of
 * padding gives 16 px corners and an 8 px blur.
 */
package com.lorretec.eweixin.portalUI.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame with a soft shadow around its content (its padding is the shadow's room). */
public class ShadowLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this turns it on.
        setWillNotDraw(false);
        // Before API 28, hardware acceleration does not draw shadow layers on shapes, hence the
        // software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(getPaddingLeft() / 2f, 0, 0, Color.argb(0x66, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = getPaddingLeft();
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}

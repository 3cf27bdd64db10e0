package com.lorretec.eweixin.portal.watermark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.user.UserManager;

/** The watermark laid over every screen: the logged-in user's name, repeated across the screen at a slant. */
public class WaterMarkManager {
    private static WaterMarkManager instance;

    public static synchronized WaterMarkManager getInstance() {
        if (instance == null) {
            instance = new WaterMarkManager();
        }
        return instance;
    }

    /** A new watermark for the current user; null when nobody is logged in. */
    public Drawable getWaterMarkDrawable() {
        User user = UserManager.getInstance().getCurrUser();
        if (user == null) {
            return null;
        }
        return new WaterMarkDrawable(user.getUserRealName() + " " + user.getLoginNameForShow(),
                EasyMIApplication.getInstance().getResources().getDisplayMetrics().density);
    }

    /** Draws the text in rows, turned by -20 degrees, faint enough to read the screen through. */
    static class WaterMarkDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;
        private final float density;

        WaterMarkDrawable(String text, float density) {
            this.text = text;
            this.density = density;
            paint.setColor(Color.argb(0x26, 0x80, 0x80, 0x80));
            paint.setTextSize(14 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float stepX = paint.measureText(text) + 60 * density;
            float stepY = 90 * density;
            canvas.save();
            canvas.rotate(-20, b.exactCenterX(), b.exactCenterY());
            // Rows reach past the bounds so the turned pattern still covers the corners.
            for (float y = b.top - b.height(); y < b.bottom + b.height(); y += stepY) {
                for (float x = b.left - b.width(); x < b.right + b.width(); x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

// Stand-in for the Ebensz pen SDK's PennableLayout (com.ebensz.eink.api), which is not served:
// a plain stroke canvas written with the finger or pen, whose strokes save to and load from a
// text file (one stroke a line: colour, width, then x,y points).
package com.ebensz.eink.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PennableLayout extends View {
    private static class Stroke {
        int color;
        float width;
        final List<float[]> points = new ArrayList<float[]>();

        Path path() {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    path.moveTo(points.get(i)[0], points.get(i)[1]);
                    path.lineTo(points.get(i)[0] + 0.1f, points.get(i)[1]);
                } else {
                    path.lineTo(points.get(i)[0], points.get(i)[1]);
                }
            }
            return path;
        }
    }

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private final Paint paint = new Paint();
    private int strokeColor = Color.BLACK;
    private float strokeWidth = 6;
    private boolean sideKeyEnable;
    private boolean modified;

    public PennableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The pen's side key (erasing on the real device); this canvas has none, the flag is kept. */
    public void setSideKeyEnable(boolean enable) {
        sideKeyEnable = enable;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void clear() {
        strokes.clear();
        modified = true;
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            modified = true;
            invalidate();
        }
    }

    /** True once the strokes changed since they were loaded (or since the canvas was made). */
    public boolean isDataModified() {
        return modified;
    }

    /** The written area (with the strokes' widths) into bounds; empty when nothing is written. */
    public Rect computeBounds(Rect bounds) {
        bounds.setEmpty();
        RectF part = new RectF();
        for (Stroke stroke : strokes) {
            stroke.path().computeBounds(part, true);
            int pad = (int) Math.ceil(stroke.width / 2) + 1;
            bounds.union((int) part.left - pad, (int) part.top - pad, (int) part.right + pad, (int) part.bottom + pad);
        }
        return bounds;
    }

    /** The strokes in the area, drawn on a transparent w x h bitmap. */
    public Bitmap exportBitmap(Rect area, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (area.width() > 0 && area.height() > 0) {
            canvas.scale((float) w / area.width(), (float) h / area.height());
        }
        canvas.translate(-area.left, -area.top);
        drawStrokes(canvas);
        return bitmap;
    }

    public void save(String path) throws IOException {
        FileWriter out = new FileWriter(path);
        try {
            for (Stroke stroke : strokes) {
                StringBuilder line = new StringBuilder().append(stroke.color).append(' ').append(stroke.width);
                for (float[] point : stroke.points) {
                    line.append(' ').append(point[0]).append(',').append(point[1]);
                }
                out.write(line.append('\n').toString());
            }
        } finally {
            out.close();
        }
        modified = false;
    }

    public void load(String path) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(path));
        try {
            strokes.clear();
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.trim().split(" ");
                if (parts.length < 2) {
                    continue;
                }
                Stroke stroke = new Stroke();
                stroke.color = Integer.parseInt(parts[0]);
                stroke.width = Float.parseFloat(parts[1]);
                for (int i = 2; i < parts.length; i++) {
                    String[] xy = parts[i].split(",");
                    stroke.points.add(new float[]{Float.parseFloat(xy[0]), Float.parseFloat(xy[1])});
                }
                strokes.add(stroke);
            }
        } finally {
            in.close();
        }
        modified = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Stroke stroke = new Stroke();
                stroke.color = strokeColor;
                stroke.width = strokeWidth;
                strokes.add(stroke);
                // fall through: the first point
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (strokes.isEmpty()) {
                    return false;
                }
                strokes.get(strokes.size() - 1).points.add(new float[]{event.getX(), event.getY()});
                modified = true;
                invalidate();
                return true;
            default:
                return false;
        }
    }
}

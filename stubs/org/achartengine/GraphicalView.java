// Stand-in for AChartEngine's GraphicalView (the library isn't served): hand-written, only the members the app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import java.text.NumberFormat;

/**
 * A pie chart of a series: one slice per item, sized by its share of the total, drawn clockwise
 * from the start angle in its renderer's colour, with a label around the pie and a legend below.
 */
public class GraphicalView extends View {
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the view was last pressed; negative until then. */
    private float touchX = -1;
    private float touchY = -1;

    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    /** Draws the chart again with the series' and renderers' current state; any thread. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer.isClickEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /** The slice under the last press, or null when it was outside the pie (or none was made). */
    public SeriesSelection getCurrentSeriesAndPoint() {
        double total = total();
        float radius = radius();
        double dx = touchX - getWidth() / 2f;
        double dy = touchY - pieHeight() / 2f;
        if (touchX < 0 || total <= 0 || dx * dx + dy * dy > radius * radius) {
            return null;
        }
        // Screen y points down, so atan2 gives degrees clockwise from 3 o'clock, as the start angle.
        double angle = ((Math.toDegrees(Math.atan2(dy, dx)) - renderer.getStartAngle()) % 360 + 360) % 360;
        double start = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            start += series.getValue(i) / total * 360;
            if (angle < start) {
                return new SeriesSelection(i, series.getValue(i));
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double total = total();
        if (total <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = pieHeight() / 2f;
        float radius = radius();
        float angle = renderer.getStartAngle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(renderer.getLabelsTextSize());
        for (int i = 0; i < series.getItemCount(); i++) {
            SimpleSeriesRenderer slice = renderer.getSeriesRendererAt(i);
            float sweep = (float) (series.getValue(i) / total * 360);
            double mid = Math.toRadians(angle + sweep / 2);
            float shift = slice.isHighlighted() ? radius / 10 : 0;
            float x = cx + (float) Math.cos(mid) * shift;
            float y = cy + (float) Math.sin(mid) * shift;
            paint.setColor(slice.getColor());
            canvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius), angle, sweep, true, paint);
            String label = series.getCategory(i);
            if (renderer.isDisplayValues()) {
                NumberFormat format = slice.getChartValuesFormat();
                label += " " + (format != null ? format.format(series.getValue(i)) : String.valueOf(series.getValue(i)));
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, cx + (float) Math.cos(mid) * radius * 1.25f, cy + (float) Math.sin(mid) * radius * 1.25f, paint);
            angle += sweep;
        }
        if (renderer.isShowLegend()) {
            drawLegend(canvas);
        }
    }

    /** One row under the pie: a square in each slice's colour, then its category. */
    private void drawLegend(Canvas canvas) {
        float size = renderer.getLegendTextSize();
        float baseline = getHeight() - (legendHeight() - size) / 2;
        float x = size;
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < series.getItemCount(); i++) {
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, paint);
            x += size;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(series.getCategory(i), x, baseline, paint);
            x += paint.measureText(series.getCategory(i)) + size;
        }
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            total += series.getValue(i);
        }
        return total;
    }

    private float legendHeight() {
        if (!renderer.isShowLegend()) {
            return 0;
        }
        float height = renderer.getLegendHeight();
        return renderer.isFitLegend() ? Math.max(height, renderer.getLegendTextSize() * 1.5f) : height;
    }

    private float pieHeight() {
        return getHeight() - legendHeight();
    }

    /** Leaves room around the pie for the labels. */
    private float radius() {
        return Math.min(getWidth(), pieHeight()) * 0.35f;
    }
}

// Stand-in for AChartEngine's SimpleSeriesRenderer (the library isn't served): hand-written, only the members the app calls.
package org.achartengine.renderer;

import android.graphics.Color;

import java.text.NumberFormat;

/** How one series (for a pie: one slice) is drawn: its colour, its value format, whether it is highlighted. */
public class SimpleSeriesRenderer {
    private int color = Color.BLUE;
    private NumberFormat chartValuesFormat;
    private boolean highlighted;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** null: values are shown as they are. */
    public NumberFormat getChartValuesFormat() {
        return chartValuesFormat;
    }

    public void setChartValuesFormat(NumberFormat format) {
        this.chartValuesFormat = format;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /** A highlighted slice is drawn moved out of the pie. */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}

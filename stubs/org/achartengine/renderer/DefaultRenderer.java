// Stand-in for AChartEngine's DefaultRenderer (the library isn't served): hand-written, only the members the app calls.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * How a whole chart is drawn: one SimpleSeriesRenderer per slice, the start angle, value labels and
 * legend (sizes in px).
 */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private boolean clickEnabled;
    private float startAngle;
    private boolean displayValues;
    private float labelsTextSize = 10;
    private boolean fitLegend;
    private float legendTextSize = 12;
    private int legendHeight;
    private boolean showLegend = true;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    /** When on, the view remembers where it was touched, for getCurrentSeriesAndPoint. */
    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    public float getStartAngle() {
        return startAngle;
    }

    /** Degrees clockwise from 3 o'clock where the first slice starts. */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public boolean isDisplayValues() {
        return displayValues;
    }

    /** Whether the slice labels show the values too. */
    public void setDisplayValues(boolean displayValues) {
        this.displayValues = displayValues;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public boolean isFitLegend() {
        return fitLegend;
    }

    /** When on, the legend grows to hold its text whatever its set height. */
    public void setFitLegend(boolean fit) {
        this.fitLegend = fit;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float size) {
        this.legendTextSize = size;
    }

    public int getLegendHeight() {
        return legendHeight;
    }

    public void setLegendHeight(int height) {
        this.legendHeight = height;
    }

    /** This stand-in never zooms: the chart is drawn as with zoom off, whatever is set. */
    public void setZoomEnabled(boolean enabled) {
    }

    /** This stand-in never pans: the chart is drawn as with pan off, whatever is set. */
    public void setPanEnabled(boolean enabled) {
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean show) {
        this.showLegend = show;
    }
}

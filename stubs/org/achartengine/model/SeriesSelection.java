// Stand-in for AChartEngine's SeriesSelection (the library isn't served): hand-written, only the members the app calls.
package org.achartengine.model;

/** The point of a series found under a screen position: its index and its value. */
public class SeriesSelection {
    private final int pointIndex;
    private final double value;

    public SeriesSelection(int pointIndex, double value) {
        this.pointIndex = pointIndex;
        this.value = value;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public double getValue() {
        return value;
    }
}

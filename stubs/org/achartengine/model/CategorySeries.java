// Stand-in for AChartEngine's CategorySeries (the library isn't served): hand-written, only the members the app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled list of categories with one value each, e.g. the slices of a pie. */
public class CategorySeries {
    private final String title;
    private final List<String> categories = new ArrayList<String>();
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public synchronized void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public synchronized int getItemCount() {
        return categories.size();
    }

    public synchronized String getCategory(int index) {
        return categories.get(index);
    }

    public synchronized double getValue(int index) {
        return values.get(index);
    }
}

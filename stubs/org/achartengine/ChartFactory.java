// Stand-in for AChartEngine's ChartFactory (the library isn't served): hand-written, only the members the app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/** Makes chart views. */
public class ChartFactory {

    /** A pie of the series; the renderer must hold one series renderer per item. */
    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        if (dataset == null || renderer == null || dataset.getItemCount() != renderer.getSeriesRendererCount()) {
            throw new IllegalArgumentException("Dataset and renderer should be not null and the dataset number of items should be equal to the number of series renderers");
        }
        return new GraphicalView(context, dataset, renderer);
    }
}

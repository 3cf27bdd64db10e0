package com.lorretec.eweixin.commonUI.refresher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** A list adapter whose rows are re-sized by the font style each time one is shown. */
public abstract class RefreshableAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = childGetView(position, convertView, parent);
        refreshView(view, position);
        return view;
    }

    /** Builds (or fills a recycled) row, as getView does. */
    abstract public View childGetView(int position, View convertView, ViewGroup parent);

    /** Sizes the row's texts by the current font style; nothing by default. */
    public void refreshView(View convertView, int position) {
    }
}

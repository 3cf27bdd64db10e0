/*
 * Fills one block of the search page from a SearchUnitBean and wires its taps to the static
 * helpers of SearchSingleTypeBaseActivity. setData must run once for each view, since it appends
 * rows to the layout and never removes any. It only sets the two flags, and it is the caller that
 * hides the block or its more row.
 */
package com.lorretec.eweixin.portalUI.search.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.eweixin.portalUI.search.SearchSingleTypeBaseActivity;
import com.lorretec.eweixin.portalUI.search.bean.SearchUnitBean;
import com.selnotix.kkplus.R;

/**
 * A search block: its kind's title and its first rows (a tap opens the result); "more" opens every
 * result of the kind. isMoreDismiss when all rows show, isAllDismiss when the block has none.
 */
public class SearchUnitHolder {
    /** The rows a block shows. */
    public static final int MAX_ROWS = 3;

    /**
     * Both start false. An empty block returns before isMoreDismiss is set, so that flag keeps its
     * earlier value.
     */
    public boolean isMoreDismiss;
    public boolean isAllDismiss;
    /**
     * Public, so the caller can hide the more row when isMoreDismiss is set.
     */
    public RelativeLayout mLoadMoreRl;
    private final Context context;
    private final int type;
    private final View view;

    public SearchUnitHolder(Context context, int type, View view) {
        this.context = context;
        this.type = type;
        this.view = view;
        mLoadMoreRl = (RelativeLayout) view.findViewById(R.id.search_unit_more);
    }

    public void setData(SearchUnitBean bean, final String keyword) {
        final java.util.List<?> data = bean.getData();
        // An empty or null list sets only this flag; the title, the rows and the more click stay
        // untouched.
        isAllDismiss = data == null || data.isEmpty();
        if (isAllDismiss) {
            return;
        }
        // Example: 3 results give true, so no more row is needed; 4 results give false.
        isMoreDismiss = data.size() <= MAX_ROWS;
        ((TextView) view.findViewById(R.id.search_unit_title)).setText(SearchSingleTypeBaseActivity.titleOf(type));
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.search_unit_rows);
        // subList views the first rows; for example, 5 results give indexes 0 to 2. The same
        // adapter kind that fills the full screen builds these rows.
        BaseAdapter adapter = SearchSingleTypeBaseActivity.adapterOf(context, type, data.subList(0, Math.min(MAX_ROWS, data.size())), keyword);
        for (int i = 0; i < adapter.getCount(); i++) {
            final Object item = adapter.getItem(i);
            // Passing no convertView makes each row a new view, as each one stays in the layout.
            View row = adapter.getView(i, null, rows);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchSingleTypeBaseActivity.open(context, item, keyword);
                }
            });
            rows.addView(row);
        }
        mLoadMoreRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full screen runs the search again from the kind and the keyword; no data is
                // passed to it.
                context.startActivity(new Intent(context, SearchSingleTypeBaseActivity.class)
                        .putExtra("type", type).putExtra("keyword", keyword));
            }
        });
    }
}

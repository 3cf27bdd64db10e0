package com.lorretec.eweixin.commonUI.refresher;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Re-sizes the registered views of one view tree by the font style, each with its strategy. */
public class ViewRefresher {
    private View rootView;
    private final List<Integer> viewIds = new ArrayList<Integer>();
    private final List<BaseRefreshStrategy> strategies = new ArrayList<BaseRefreshStrategy>();

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void addStrategy(int viewId, BaseRefreshStrategy strategy) {
        viewIds.add(viewId);
        strategies.add(strategy);
    }

    /** Applies every strategy to its view; views not (or no longer) in the tree are skipped. */
    public void doRefresh() {
        if (rootView == null) {
            return;
        }
        for (int i = 0; i < viewIds.size(); i++) {
            View view = rootView.findViewById(viewIds.get(i));
            if (view != null) {
                strategies.get(i).refreshSelf(view);
            }
        }
    }

    public void release() {
        rootView = null;
        viewIds.clear();
        strategies.clear();
    }
}

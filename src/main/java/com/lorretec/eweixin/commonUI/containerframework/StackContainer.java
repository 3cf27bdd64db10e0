package com.lorretec.eweixin.commonUI.containerframework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its own content with the pushed items on top of it, the last pushed uppermost. A pushed
 * item's finish() pops it, and the page revealed is resumed.
 */
public abstract class StackContainer extends BaseContainer {
    private final List<BaseItem> stack = new ArrayList<BaseItem>();
    private FrameLayout frame;

    public StackContainer(Activity context) {
        super(context);
    }

    /** The container's own page, under every pushed item. */
    abstract public View getContentView();

    @Override
    public View getItemView() {
        frame = new FrameLayout(context);
        frame.addView(getContentView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    public void pushItem(BaseItem item) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).onPause();
        }
        item.setParentContainer(this);
        item.onCreate();
        stack.add(item);
        getView();
        frame.addView(item.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        item.onResume();
    }

    @Override
    public void handleChildItemFinish(BaseItem item) {
        if (!stack.remove(item)) {
            return;
        }
        item.onPause();
        frame.removeView(item.getView());
        item.onDestroy();
        onResume();
    }

    @Override
    public void onResume() {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).onResume();
        }
    }

    /** A stack keeps nothing unsaved of its own, so it lets its parent go on once its top item is paused. */
    @Override
    public void onPause() {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).onPause();
        }
        if (isNeedConfirmWhenPause() && parentContainer != null) {
            parentContainer.confirmPauseEvent(true);
        }
    }

    @Override
    public void onDestroy() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).onDestroy();
        }
        stack.clear();
        super.onDestroy();
    }
}

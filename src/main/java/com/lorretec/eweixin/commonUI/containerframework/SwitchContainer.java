/*
 * Items are created when added and resumed only when shown. switchItem either shows the target at
 * once or, when the current item needs confirmation, pauses it and parks the target in pendingItem
 * until confirmPauseEvent arrives. show() does the actual swap through the subclass's swtichView.
 */
package com.lorretec.eweixin.commonUI.containerframework;

import android.app.Activity;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds items by key and shows one at a time. An item that needs confirmation before pausing is
 * left only once it allows it.
 */
public abstract class SwitchContainer extends BaseContainer {
    private final Map<String, BaseItem> items = new LinkedHashMap<String, BaseItem>();
    private BaseItem currItem;
    private BaseItem pendingItem;

    public SwitchContainer(Activity context) {
        super(context);
    }

    public BaseItem getItem(String key) {
        return items.get(key);
    }

    /** The key becomes the item's ID. */
    public void addItem(String key, BaseItem item) {
        item.setItemID(key);
        item.setParentContainer(this);
        item.onCreate();
        items.put(key, item);
    }

    public void switchItem(BaseItem item) {
        // Switching is deferred: the current item is paused now and must answer through
        // confirmPauseEvent.
        if (currItem != null && currItem != item && currItem.isNeedConfirmWhenPause()) {
            pendingItem = item;
            currItem.onPause();
            return;
        }
        show(item, true);
    }

    @Override
    public void confirmPauseEvent(boolean allowPause) {
        // The parked target is dropped either way; a refusal leaves the current item shown.
        BaseItem target = pendingItem;
        pendingItem = null;
        if (allowPause && target != null) {
            // The current item was already paused in switchItem, so show must not pause it again.
            show(target, false);
        }
    }

    private void show(BaseItem item, boolean pauseCurrent) {
        // Showing the item already shown does nothing, not even a resume.
        if (currItem == item) {
            return;
        }
        View currView = null;
        if (currItem != null) {
            if (pauseCurrent) {
                currItem.onPause();
            }
            currView = currItem.getView();
        }
        currItem = item;
        swtichView(currView, item.getView());
        item.onResume();
    }

    /** Replaces the shown view (null the first time) with the target's. */
    abstract public void swtichView(View currView, View targetView);

    abstract protected void handleCurrentItemViewRemoved(View currViewInSwitcher);

    @Override
    public void handleChildItemFinish(BaseItem item) {
        // Removing through the values view deletes the entry by its item, whatever its key.
        items.values().remove(item);
        // After the shown item finishes, nothing is shown until the next switchItem.
        if (item == currItem) {
            currItem = null;
            item.onPause();
            handleCurrentItemViewRemoved(item.getView());
        }
        item.onDestroy();
    }

    @Override
    public void onResume() {
        if (currItem != null) {
            currItem.onResume();
        }
    }

    @Override
    public void onPause() {
        if (currItem != null) {
            currItem.onPause();
        }
    }

    @Override
    public void onDestroy() {
        for (BaseItem item : items.values()) {
            item.onDestroy();
        }
        items.clear();
        currItem = null;
        super.onDestroy();
    }
}

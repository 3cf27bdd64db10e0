package com.lorretec.eweixin.commonUI.containerframework;

import android.app.Activity;

/** An item that holds other items: it handles their events, pause confirmations and finish requests. */
public abstract class BaseContainer extends BaseItem {

    public BaseContainer(Activity context) {
        super(context);
    }

    protected abstract void handleEvent(Event event);

    /** A child that needs confirmation before pausing answers here. */
    public void confirmPauseEvent(boolean allowPause) {
    }

    /** A child asks to be closed. */
    public abstract void handleChildItemFinish(BaseItem item);
}

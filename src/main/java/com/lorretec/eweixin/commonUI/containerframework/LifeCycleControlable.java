package com.lorretec.eweixin.commonUI.containerframework;

import android.view.View;

/** The life cycle a container drives on each of its items. */
public interface LifeCycleControlable {
    View getView();

    void onCreate();

    void onDestroy();

    void finish();

    void onPause();

    void onResume();
}

package com.lorretec.common.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Base of every app screen: registers the screen with ActivityManager while it lives. */
public class ManagedActivity extends Activity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityManager.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }
}

package com.lorretec.easymi.was.plugin;

import android.content.Intent;

/** The answer of a screen a plugin opened: its result, or the broadcast it was waited for (null when it closed without one). */
public interface PluginViewCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

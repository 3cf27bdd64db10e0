/*
 * Keeps the font style as an int in a private preferences file and reads it back, with 0 as the
 * value when it was never set.
 */
package com.lorretec.easymi.portal.setting;

import android.content.Context;

import com.lorretec.easymi.EasyMIApplication;

/** The app's own settings, kept on the device: the font style (0 standard, 1 large, 2 extra large). */
public class SettingModule {
    private static final String PREFS = "setting";
    private static final String KEY_FONT_STYLE = "fontStyle";

    private static SettingModule instance;

    public static synchronized SettingModule getInstance() {
        if (instance == null) {
            instance = new SettingModule();
        }
        return instance;
    }

    public int getFontStyle() {
        return EasyMIApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_FONT_STYLE, 0);
    }

    /**
     * No range check is made, so any int is stored. apply writes to disk in the background, but
     * later reads in this process see the new value at once.
     */
    public void setFontStyle(int style) {
        EasyMIApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_FONT_STYLE, style).apply();
    }
}

package com.lorretec.eweixin.portal.skin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lorretec.easymi.Constants;
import com.lorretec.easymi.EasyMIApplication;

import java.io.File;

/**
 * The skin downloaded from the market: one image a part, ROOTDIR/skin/<type>.png (type e.g.
 * "skin_tab_title"). The download ends with the local broadcast "kk.send_market_download_over".
 */
public class SkinResManager {
    private static SkinResManager instance;

    public static synchronized SkinResManager getInstance() {
        if (instance == null) {
            instance = new SkinResManager();
        }
        return instance;
    }

    public static String getSkinDir() {
        return Constants.ROOTDIR + "skin/";
    }

    /** The skin's image for this part; null when the skin has none. */
    public Drawable getSkinResByType(String type) {
        File file = new File(getSkinDir() + type + ".png");
        Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        return bitmap == null ? null : new BitmapDrawable(EasyMIApplication.getInstance().getResources(), bitmap);
    }
}

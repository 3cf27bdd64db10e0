package com.lorretec.easymi;

import android.app.Application;

import com.lorretec.eweixin.portal.language.LanguageManager;

import java.io.File;

/**
 * The application. It sets the app root dir (and the package dir under it) and the app's language, and tells the screens when the engine
 * (started by EngineService) is ready.
 */
public class EasyMIApplication extends Application {
    private static EasyMIApplication instance;

    /** Set by EngineService once the engine has started, cleared when it stops. */
    private volatile boolean engineRead = false;

    public static EasyMIApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        Constants.ROOTDIR = dir.getAbsolutePath() + "/";
        com.lorretec.easymi.engine.Constants.PKG_DIR = Constants.ROOTDIR + "pkg/";
        LanguageManager.getInstance().applyLanguage(this);
    }

    /** True once the engine is ready; the screens poll it while they show the splash. */
    public boolean isEngineRead() {
        return engineRead;
    }

    public void setEngineRead(boolean engineRead) {
        this.engineRead = engineRead;
    }
}

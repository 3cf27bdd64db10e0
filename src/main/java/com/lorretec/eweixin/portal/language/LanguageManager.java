package com.lorretec.eweixin.portal.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;

import java.util.Locale;

import KK.LanguageManagerPrx;
import KK.SetLanguageRequest;
import KK.SetLanguageResponseHolder;

/**
 * The app's language. It is kept on the device (simplified Chinese until one is set), made the
 * app's locale when the app starts, and a change is reported to the server first: it is stored
 * only when the server took it, and shows from the next start.
 */
public class LanguageManager {
    private static final String TAG = "LanguageManager";
    private static final String PREFS = "language";
    private static final String KEY_LANGUAGE = "language";
    /** setCurrLanguage: the server can't be reached. */
    private static final int RET_NOT_CONNECTED = -1;

    public enum Language {
        zh_cn(Locale.SIMPLIFIED_CHINESE), en(Locale.ENGLISH), zh_hk(new Locale("zh", "HK"));

        private final Locale locale;

        Language(Locale locale) {
            this.locale = locale;
        }
    }

    private static LanguageManager instance;

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    public Language getCurrLanguage() {
        String name = prefs().getString(KEY_LANGUAGE, null);
        for (Language language : Language.values()) {
            if (language.name().equals(name)) {
                return language;
            }
        }
        return Language.zh_cn;
    }

    /**
     * Reports the language to the server and stores it when the server took it. Runs on the
     * caller's thread.
     *
     * @return the server's code (0 = stored), or -1 when the server can't be reached
     */
    public int setCurrLanguage(Language language) {
        LanguageManagerPrx prx = (LanguageManagerPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.LanguageManager.ID");
        if (prx == null) {
            return RET_NOT_CONNECTED;
        }
        SetLanguageRequest req = new SetLanguageRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        req.lang = language.name();
        SetLanguageResponseHolder holder = new SetLanguageResponseHolder();
        try {
            prx.setLanguage(req, holder);
        } catch (Ice.LocalException e) {
            Log.error(TAG, "setLanguage failed", e);
            CommunicatorManager.getInstance().notifyCommToServerFailed();
            return RET_NOT_CONNECTED;
        }
        if (holder.value.retCode == 0) {
            prefs().edit().putString(KEY_LANGUAGE, language.name()).commit();
        } else {
            Log.error(TAG, "setLanguage retCode " + holder.value.retCode);
        }
        return holder.value.retCode;
    }

    /** Called when the app starts: the stored language becomes the locale of the app's resources. */
    public void applyLanguage(Context context) {
        Locale locale = getCurrLanguage().locale;
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private SharedPreferences prefs() {
        return EasyMIApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

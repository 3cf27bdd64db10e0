package com.lorretec.easymi.engine.modal.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.broadcast.BroadcastSender;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;

import java.util.Map;
import java.util.TreeMap;

import KK.ConfigManagerPrx;
import KK.GetGlobalConfigRequest;
import KK.GetGlobalConfigResponseHolder;

/**
 * The server's global config (kk_* keys) and the local privacy flags. The global config is
 * fetched at each connection and when the server says it changed, and kept in SharedPreferences,
 * so the last known values also hold offline.
 */
public class ConfigManager {
    private static final String TAG = "Engine.Config";

    private static final String PREFS_GLOBAL = "engine_global_config";
    private static final String PREFS_LOCAL = "engine_config";
    private static final String KEY_PRIVACY_AGREEMENT = "privacyAgreement";
    /** Acceptance of the agreement page some channels show at start. */
    private static final String KEY_PRIVACY_AGREEMENT_MARKET = "privacyAgreementForMarket";

    private static ConfigManager instance;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** The value of a global config key; null when the server does not set it. */
    public String getGlobalConfig(String key) {
        return globalPrefs().getString(key, null);
    }

    public String getGlobalConfig(String key, String def) {
        return globalPrefs().getString(key, def);
    }

    /** Every global config key with its value, by key. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getAllGlobalConfig() {
        return new TreeMap<String, String>((Map<String, String>) globalPrefs().getAll());
    }

    /** "1" and "true" are true, any other value is false. */
    public boolean getGlobalBooleanConfig(String key, boolean def) {
        String value = getGlobalConfig(key);
        if (value == null) {
            return def;
        }
        return "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim());
    }

    /**
     * Fetches the global config, replaces the stored one and sends the
     * refreshConfigFromServerSucc broadcast. A refusal keeps the stored config.
     *
     * @throws Ice.LocalException when the server cannot be reached
     */
    public void refreshGlobalConfig(ConfigManagerPrx prx) {
        GetGlobalConfigRequest req = new GetGlobalConfigRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        GetGlobalConfigResponseHolder holder = new GetGlobalConfigResponseHolder();
        prx.getGlobalConfig(req, holder);
        if (holder.value.retCode != 0) {
            Log.error(TAG, "getGlobalConfig retCode " + holder.value.retCode);
            return;
        }
        SharedPreferences.Editor editor = globalPrefs().edit().clear();
        if (holder.value.config != null) {
            for (Map.Entry<String, String> e : holder.value.config.entrySet()) {
                editor.putString(e.getKey(), e.getValue());
            }
        }
        editor.commit();
        Log.info(TAG, "global config refreshed");
        BroadcastSender.getInstance().sendRefreshConfigFromServerSuccBC();
    }

    /** A value the current user's client keeps (e.g. a robot's last downloaded icon url); def when unset. */
    public String getUserConfig(String key, String def) {
        return userPrefs().getString(key, def);
    }

    /**
     * Keeps a value for the current user.
     *
     * @param toServer kept for the callers: the user config is kept on this device only
     */
    public void setUserConfig(String key, String value, boolean toServer) {
        userPrefs().edit().putString(key, value).apply();
    }

    /** Whether the user accepted the privacy agreement (the dialog of the default channel). */
    public boolean getPrivacyAgreement() {
        return localPrefs().getBoolean(KEY_PRIVACY_AGREEMENT, false);
    }

    public void setPrivacyAgreement(boolean agreed) {
        localPrefs().edit().putBoolean(KEY_PRIVACY_AGREEMENT, agreed).apply();
    }

    /** Whether the user accepted the agreement page of the other channels. */
    public boolean getPrivacyAgreementForMarket() {
        return localPrefs().getBoolean(KEY_PRIVACY_AGREEMENT_MARKET, false);
    }

    /** Sets the value getPrivacyAgreementForMarket reads. */
    public void setConfigPrivacyAgreementForMarket(boolean agreed) {
        localPrefs().edit().putBoolean(KEY_PRIVACY_AGREEMENT_MARKET, agreed).apply();
    }

    private SharedPreferences globalPrefs() {
        return EasyMIApplication.getInstance().getSharedPreferences(PREFS_GLOBAL, Context.MODE_PRIVATE);
    }

    private SharedPreferences userPrefs() {
        return EasyMIApplication.getInstance().getSharedPreferences("engine_user_config_" + UserManager.getInstance().getCurrUserID(),
                Context.MODE_PRIVATE);
    }

    private SharedPreferences localPrefs() {
        return EasyMIApplication.getInstance().getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
    }
}

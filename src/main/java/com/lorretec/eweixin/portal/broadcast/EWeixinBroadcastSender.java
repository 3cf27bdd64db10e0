package com.lorretec.eweixin.portal.broadcast;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretec.easymi.EasyMIApplication;

/** The portal's events, sent as local broadcasts inside the app. */
public class EWeixinBroadcastSender {
    /** The font style changed (SettingModule); the views on the refresh strategies re-size. */
    public static final String ACTION_TEXT_SIZE_CHANGE = "kk.textsizechange";

    private static EWeixinBroadcastSender instance;

    public static synchronized EWeixinBroadcastSender getInstance() {
        if (instance == null) {
            instance = new EWeixinBroadcastSender();
        }
        return instance;
    }

    public void sendTextSizeChangeBC() {
        LocalBroadcastManager.getInstance(EasyMIApplication.getInstance()).sendBroadcast(new Intent(ACTION_TEXT_SIZE_CHANGE));
    }
}

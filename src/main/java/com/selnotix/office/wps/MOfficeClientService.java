package com.selnotix.office.wps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.wps.moffice.client.OfficeAuthorization;
import cn.wps.moffice.client.OfficeEventListener;

/**
 * The service WPS Office binds to in client mode. The intent's action names the interface WPS
 * wants: the authorization answer, or the event listener through which WPS opens, saves and closes
 * the document and asks which actions and views are allowed.
 */
public class MOfficeClientService extends Service {

    private OfficeAuthorizationImpl authorization;
    private OfficeEventListenerImpl eventListener;

    @Override
    public void onCreate() {
        super.onCreate();
        authorization = new OfficeAuthorizationImpl(this);
        eventListener = new OfficeEventListenerImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if (OfficeAuthorization.class.getName().equals(action)) {
            return authorization;
        }
        if (OfficeEventListener.class.getName().equals(action)) {
            return eventListener;
        }
        return null;
    }
}

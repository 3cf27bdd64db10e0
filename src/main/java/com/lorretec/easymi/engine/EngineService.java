package com.lorretec.easymi.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.db.EngineDB;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;

/**
 * Hosts the engine. Started by the entrance and login screens with startService, stopped by the
 * exit paths with stopService. On create it starts the engine on a worker thread: the engine DB,
 * then the connection to the index endpoint, then it marks the application ready. The first
 * connection attempt is made before the ready mark, so the device state is fresh when the login
 * screen reads it; a failed attempt is retried in the background while the service lives.
 */
public class EngineService extends Service {
    private static final String TAG = "Engine.Service";

    private final Object mLock = new Object();
    private boolean mDestroyed;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.info(TAG, "onCreate");
        new Thread("EngineStart") {
            @Override
            public void run() {
                EngineDB.getInstance().getWritableDatabase();
                synchronized (mLock) {
                    if (mDestroyed) {
                        return;
                    }
                }
                CommunicatorManager.getInstance().start(DeviceManager.getInstance().getIndexEndPoint());
                synchronized (mLock) {
                    if (mDestroyed) {
                        CommunicatorManager.getInstance().release();
                        return;
                    }
                    EasyMIApplication.getInstance().setEngineRead(true);
                }
                Log.info(TAG, "engine ready");
            }
        }.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.info(TAG, "onDestroy");
        synchronized (mLock) {
            mDestroyed = true;
            EasyMIApplication.getInstance().setEngineRead(false);
        }
        CommunicatorManager.getInstance().release();
        EngineDB.getInstance().close();
        super.onDestroy();
    }
}

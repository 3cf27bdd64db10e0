package com.lorretec.eweixin.portal.publicservice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;

import KK.GetPublicServiceDetailRequest;
import KK.GetPublicServiceDetailResponseHolder;
import KK.PublicServicePrx;

/** The public services the user gets messages from: their details (from the server, kept in the user's DB) and icons. */
public class PublicServiceModule {
    private static final String TAG = "PublicServiceModule";
    private static PublicServiceModule instance;
    private Bitmap icon;

    public static synchronized PublicServiceModule getInstance() {
        if (instance == null) {
            instance = new PublicServiceModule();
        }
        return instance;
    }

    /** The service as stored for the user; null when unknown. */
    public PublicSrv getPublicSrv(int sid) {
        return PublicServiceDAO.getPublicSrv(sid);
    }

    /** Fetches the service's detail into the user's own services: 0 ok, -1 not connected, -3 failed, else the server's code. */
    public int syncPublicServeDetail(int sid) {
        PublicServicePrx prx = (PublicServicePrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.PublicService.ID");
        if (prx == null) {
            return -1;
        }
        GetPublicServiceDetailRequest req = new GetPublicServiceDetailRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        req.sid = sid;
        GetPublicServiceDetailResponseHolder holder = new GetPublicServiceDetailResponseHolder();
        try {
            prx.getPublicServiceDetail(req, holder);
        } catch (Ice.LocalException e) {
            if (e instanceof Ice.TimeoutException || e instanceof Ice.ConnectionLostException) {
                CommunicatorManager.getInstance().notifyCommToServerFailed();
            }
            Log.error(TAG, "getPublicServiceDetail failed", e);
            return -3;
        }
        if (holder.value.retCode == 0) {
            PublicSrv srv = new PublicSrv();
            srv.sid = sid;
            srv.name = holder.value.name;
            srv.descs = holder.value.descs;
            PublicServiceDAO.saveMyPublicSrv(srv);
        }
        return holder.value.retCode;
    }

    /** A service's icon: a plain square, the same for every service. */
    public synchronized Bitmap getPublicServiceIcon(int sid) {
        if (icon == null) {
            icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            new Canvas(icon).drawColor(Color.rgb(0x3A, 0x7B, 0xD5));
        }
        return icon;
    }
}

package com.lorretec.eweixin.portal.ad;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import KK.AdInfo;
import KK.AdManagerPrx;
import KK.AdStatisticsRequest;
import KK.AdStatisticsResponseHolder;
import KK.GetAdListRequest;
import KK.GetAdListResponseHolder;

/**
 * The splash ads: fetched from the server after each login, their images downloaded through the
 * transfer link and stored with AdvertisementDAO; the shows and taps are reported back.
 */
public class AdvertisementModule {
    private static final String TAG = "AdvertisementModule";
    /** Global config: "1" shows the stored ads in turn at random, otherwise the first one always. */
    private static final String KEY_RANDOM = "kk_config_ad_random";
    /** The transfer link's app the ad images are fetched for. */
    private static final String APP_ID = "advertisement";

    private static AdvertisementModule instance;

    public static synchronized AdvertisementModule getInstance() {
        if (instance == null) {
            instance = new AdvertisementModule();
        }
        return instance;
    }

    public boolean getRandomAdverting() {
        return ConfigManager.getInstance().getGlobalBooleanConfig(KEY_RANDOM, false);
    }

    /**
     * Called after a login, on a worker thread: when the server is reachable its ads replace the
     * stored ones (an ad whose image fails to download is left out). Returns whether an ad is
     * stored to show.
     */
    public boolean syncAdList() {
        AdManagerPrx prx = (AdManagerPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.AdManager.ID");
        if (prx != null) {
            GetAdListRequest req = new GetAdListRequest();
            req.deviceID = DeviceManager.getInstance().getDeviceID();
            req.userID = UserManager.getInstance().getCurrUserID();
            req.userVoucher = UserManager.getInstance().getUserVoucher();
            GetAdListResponseHolder holder = new GetAdListResponseHolder();
            try {
                prx.getAdList(req, holder);
                if (holder.value.retCode == 0) {
                    AdvertisementDAO.saveAdList(download(holder.value.ads));
                } else {
                    Log.error(TAG, "getAdList retCode " + holder.value.retCode);
                }
            } catch (Ice.LocalException e) {
                Log.error(TAG, "getAdList failed", e);
                CommunicatorManager.getInstance().notifyCommToServerFailed();
            }
        }
        return AdvertisementDAO.queryAdInformation() != null;
    }

    private List<Advertisement> download(AdInfo[] infos) {
        List<Advertisement> ads = new ArrayList<Advertisement>();
        for (AdInfo info : infos) {
            Advertisement ad = new Advertisement();
            ad.id = info.id;
            ad.interval = info.interval;
            ad.page_url = info.pageUrl == null ? "" : info.pageUrl;
            ad.local_path = Constants.ROOTDIR + "advertisement/" + info.id;
            int ret = TransferManager.getInstance().downloadAppRes(APP_ID, info.imageUri, ad.local_path, true);
            if (ret == 0) {
                ads.add(ad);
            } else {
                Log.error(TAG, "image of ad " + info.id + " not downloaded: " + ret);
            }
        }
        return ads;
    }

    /** Reports a show (action 1) or a tap (action 2) of an ad, on a worker thread. */
    public void userActionAdvertisedStatistics(final int action, final int adId) {
        final AdManagerPrx prx = (AdManagerPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.AdManager.ID");
        if (prx == null) {
            return;
        }
        final AdStatisticsRequest req = new AdStatisticsRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        req.action = action;
        req.adId = adId;
        new Thread("AdStatistics") {
            @Override
            public void run() {
                AdStatisticsResponseHolder holder = new AdStatisticsResponseHolder();
                try {
                    prx.adStatistics(req, holder);
                    if (holder.value.retCode != 0) {
                        Log.error(TAG, "adStatistics retCode " + holder.value.retCode);
                    }
                } catch (Ice.LocalException e) {
                    Log.error(TAG, "adStatistics failed", e);
                    CommunicatorManager.getInstance().notifyCommToServerFailed();
                }
            }
        }.start();
    }
}

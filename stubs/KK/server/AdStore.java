// Replacement for the KK server's ad service (hand-written, not its code): the ads the admin publishes (their images
// kept in the resource store for the data link), the list the clients fetch, and the shows and taps they report.
package KK.server;

import KK.AdInfo;
import KK.AdManagerPrx;
import KK.AdStatisticsRequest;
import KK.AdStatisticsResponse;
import KK.AdStatisticsResponseHolder;
import KK.GetAdListRequest;
import KK.GetAdListResponse;
import KK.GetAdListResponseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

public final class AdStore implements AdManagerPrx {
    private static final int INVALID_VOUCHER = 402;
    private static final int NO_SUCH_AD = 404;
    private static final int BAD_ACTION = 400;

    private final ResourceStore resources;
    private final BiPredicate<Integer, String> session;
    private final List<AdInfo> ads = new ArrayList<>();
    /** "adId/action" to the number of reports. */
    private final Map<String, Integer> reports = new HashMap<>();

    /** session tells whether a user id and voucher make a logged-in session; only those reach the ads. */
    public AdStore(ResourceStore resources, BiPredicate<Integer, String> session) {
        this.resources = resources;
        this.session = session;
    }

    /** The admin publishes an ad (pageUrl "" for none); its image becomes a resource. Returns the ad's id. */
    public synchronized int publishAd(byte[] image, String pageUrl, int interval) {
        AdInfo ad = new AdInfo();
        ad.id = ads.size() + 1;
        ad.interval = interval;
        ad.pageUrl = pageUrl;
        ad.imageUri = resources.put("ad-" + ad.id, image);
        ads.add(ad);
        return ad.id;
    }

    /** How often the clients reported this action (1 show, 2 tap) for the ad. */
    public synchronized int reports(int adId, int action) {
        return reports.getOrDefault(adId + "/" + action, 0);
    }

    @Override
    public void getAdList(GetAdListRequest req, GetAdListResponseHolder holder) {
        GetAdListResponse resp = new GetAdListResponse();
        holder.value = resp;
        if (!session.test(req.userID, req.userVoucher)) {
            resp.retCode = INVALID_VOUCHER;
            resp.ads = new AdInfo[0];
            return;
        }
        synchronized (this) {
            resp.ads = ads.toArray(new AdInfo[0]);
        }
    }

    @Override
    public void adStatistics(AdStatisticsRequest req, AdStatisticsResponseHolder holder) {
        AdStatisticsResponse resp = new AdStatisticsResponse();
        holder.value = resp;
        if (!session.test(req.userID, req.userVoucher)) {
            resp.retCode = INVALID_VOUCHER;
            return;
        }
        synchronized (this) {
            if (req.adId < 1 || req.adId > ads.size()) {
                resp.retCode = NO_SUCH_AD;
            } else if (req.action != 1 && req.action != 2) {
                resp.retCode = BAD_ACTION;
            } else {
                reports.merge(req.adId + "/" + req.action, 1, Integer::sum);
            }
        }
    }
}

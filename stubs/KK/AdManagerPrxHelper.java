// Stand-in for the Ice-generated KK type AdManagerPrxHelper (the KK server's interface; the ad calls are named by us); hand-written, only the members the app calls.
package KK;

public final class AdManagerPrxHelper {
    private AdManagerPrxHelper() {
    }

    public static AdManagerPrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.AdManager.ID");
        return new AdManagerPrx() {
            @Override
            public void getAdList(GetAdListRequest req, GetAdListResponseHolder holder) {
                target.server().ads().getAdList(req, holder);
            }

            @Override
            public void adStatistics(AdStatisticsRequest req, AdStatisticsResponseHolder holder) {
                target.server().ads().adStatistics(req, holder);
            }
        };
    }
}

// Stand-in for the Ice-generated KK type AppManagerPrxHelper (the KK server's interface; the light-app calls are named by us); hand-written, only the members the app calls.
package KK;

public final class AppManagerPrxHelper {
    private AppManagerPrxHelper() {
    }

    public static AppManagerPrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.AppManager.ID");
        return new AppManagerPrx() {
            @Override
            public void getAppList(GetAppListRequest req, GetAppListResponseHolder holder) {
                target.server().apps().getAppList(req, holder);
            }
        };
    }
}

// Replacement for the KK server's light-app service (hand-written, not its code): the apps the admin publishes (their
// packages kept in the resource store for the data link) and the list the clients fetch after login.
package KK.server;

import KK.AppInfo;
import KK.AppManagerPrx;
import KK.GetAppListRequest;
import KK.GetAppListResponse;
import KK.GetAppListResponseHolder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiPredicate;

public final class AppStore implements AppManagerPrx {
    private static final int INVALID_VOUCHER = 402;

    private final ResourceStore resources;
    private final BiPredicate<Integer, String> session;
    /** By app id; publishing an app again replaces it with the new version. */
    private final Map<String, AppInfo> apps = new LinkedHashMap<>();

    /** session tells whether a user id and voucher make a logged-in session; only those reach the apps. */
    public AppStore(ResourceStore resources, BiPredicate<Integer, String> session) {
        this.resources = resources;
        this.session = session;
    }

    /**
     * The admin publishes a version of an app with its package (a zip of its pages); type 1 makes it compulsory.
     * Returns the package's uri.
     */
    public synchronized String publishApp(String appId, String appCode, String name, String version, int type,
                                          boolean wifiOnly, byte[] pkg) {
        AppInfo app = new AppInfo();
        app.appId = appId;
        app.appCode = appCode;
        app.name = name;
        app.version = version;
        app.type = type;
        app.wifiOnly = wifiOnly;
        app.pkgUri = resources.put(appId + "_" + version + ".zip", pkg);
        apps.put(appId, app);
        return app.pkgUri;
    }

    @Override
    public void getAppList(GetAppListRequest req, GetAppListResponseHolder holder) {
        GetAppListResponse resp = new GetAppListResponse();
        holder.value = resp;
        if (!session.test(req.userID, req.userVoucher)) {
            resp.retCode = INVALID_VOUCHER;
            resp.apps = new AppInfo[0];
            return;
        }
        synchronized (this) {
            resp.apps = apps.values().toArray(new AppInfo[0]);
        }
    }
}

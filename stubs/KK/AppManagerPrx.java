// Stand-in for the Ice-generated KK type AppManagerPrx (the KK server's interface; the light-app calls are named by us); hand-written, only the members the app calls.
package KK;

public interface AppManagerPrx {
    void getAppList(GetAppListRequest req, GetAppListResponseHolder holder);
}

// Stand-in for the Ice-generated KK type GetAppListResponse (the KK server's interface; the light-app calls are named by us); hand-written, only the members the app calls.
package KK;

public class GetAppListResponse {
    public int retCode;
    public AppInfo[] apps;

    public GetAppListResponse() {
    }
}

// Stand-in for the Ice-generated KK type GetAppListRequest (the KK server's interface; the light-app calls are named by us); hand-written, only the members the app calls.
package KK;

public class GetAppListRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;

    public GetAppListRequest() {
    }
}

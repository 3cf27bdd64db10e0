// Stand-in for the Ice-generated KK type GetAdListRequest (the KK server's interface; the ad calls are named by us); hand-written, only the members the app calls.
package KK;

public class GetAdListRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;

    public GetAdListRequest() {
    }
}

// Stand-in for the Ice-generated KK type AdStatisticsRequest (the KK server's interface; the ad calls are named by us); hand-written, only the members the app calls.
package KK;

public class AdStatisticsRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    /** 1 the ad showed, 2 it was tapped. */
    public int action;
    public int adId;

    public AdStatisticsRequest() {
    }
}

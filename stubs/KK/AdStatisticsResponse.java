// Stand-in for the Ice-generated KK type AdStatisticsResponse (the KK server's interface; the ad calls are named by us); hand-written, only the members the app calls.
package KK;

public class AdStatisticsResponse {
    public int retCode;

    public AdStatisticsResponse() {
    }
}

// Stand-in for the Ice-generated KK type AdManagerPrx (the KK server's interface; the ad calls are named by us); hand-written, only the members the app calls.
package KK;

public interface AdManagerPrx {
    void getAdList(GetAdListRequest req, GetAdListResponseHolder holder);

    void adStatistics(AdStatisticsRequest req, AdStatisticsResponseHolder holder);
}

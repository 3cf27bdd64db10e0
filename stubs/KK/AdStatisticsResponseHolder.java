// Stand-in for the Ice-generated KK type AdStatisticsResponseHolder (the KK server's interface; the ad calls are named by us); hand-written, only the members the app calls.
package KK;

public final class AdStatisticsResponseHolder {
    public AdStatisticsResponse value;

    public AdStatisticsResponseHolder() {
    }

    public AdStatisticsResponseHolder(AdStatisticsResponse value) {
        this.value = value;
    }
}

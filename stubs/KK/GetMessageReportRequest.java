// Stand-in for the Ice-generated KK type GetMessageReportRequest (only the members the app calls).
package KK;

public class GetMessageReportRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int msgID;
    public long lastUpdate;
}

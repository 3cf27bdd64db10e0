// Stand-in for the Ice-generated KK type GetMessageReportRequest6 (only the members the app calls).
package KK;

public class GetMessageReportRequest6 {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int msgID;
    public int readFlag;
    public int offset;
    public int count;
}

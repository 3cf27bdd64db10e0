// Stand-in for the Ice-generated KK type SendMessageReportRequest (only the members the app calls).
package KK;

public class SendMessageReportRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int[] msgIDList;
}

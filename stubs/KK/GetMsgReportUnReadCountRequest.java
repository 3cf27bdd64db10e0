// Stand-in for the Ice-generated KK type GetMsgReportUnReadCountRequest (only the members the app calls).
package KK;

public class GetMsgReportUnReadCountRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int[] msgIDList;
}

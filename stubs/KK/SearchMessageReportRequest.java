// Stand-in for the Ice-generated KK type SearchMessageReportRequest (only the members the app calls).
package KK;

public class SearchMessageReportRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int msgID;
    public String keyword;
}

// Stand-in for the Ice-generated KK type GetMessageReportResponse (only the members the app calls).
package KK;

public class GetMessageReportResponse {
    public int retCode;
    public MessageReport[] reportList;
    public EMsgState msgState;
}

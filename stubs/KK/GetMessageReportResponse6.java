// Stand-in for the Ice-generated KK type GetMessageReportResponse6 (only the members the app calls).
package KK;

public class GetMessageReportResponse6 {
    public int retCode;
    public MessageReport6[] reportList;
}

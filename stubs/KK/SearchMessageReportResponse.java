// Stand-in for the Ice-generated KK type SearchMessageReportResponse (only the members the app calls).
package KK;

public class SearchMessageReportResponse {
    public int retCode;
    public MessageReport6[] reportList;
}

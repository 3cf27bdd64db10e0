// Stand-in for the Ice-generated KK type SendMessageReportResponse (only the members the app calls).
package KK;

public class SendMessageReportResponse {
    public int retCode;
}

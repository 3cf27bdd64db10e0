// Stand-in for the Ice-generated KK type GetMsgReportUnReadCountResponse (only the members the app calls).
package KK;

public class GetMsgReportUnReadCountResponse {
    public int retCode;
    public MsgReportInfo[] reportInfoList;
}

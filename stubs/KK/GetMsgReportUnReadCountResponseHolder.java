// Stand-in for the Ice-generated KK type GetMsgReportUnReadCountResponseHolder (only the members the app calls).
package KK;

public final class GetMsgReportUnReadCountResponseHolder extends Ice.Holder<GetMsgReportUnReadCountResponse> {
}

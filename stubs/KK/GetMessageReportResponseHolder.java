// Stand-in for the Ice-generated KK type GetMessageReportResponseHolder (only the members the app calls).
package KK;

public final class GetMessageReportResponseHolder extends Ice.Holder<GetMessageReportResponse> {
}

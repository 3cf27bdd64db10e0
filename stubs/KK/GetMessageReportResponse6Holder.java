// Stand-in for the Ice-generated KK type GetMessageReportResponse6Holder (only the members the app calls).
package KK;

public final class GetMessageReportResponse6Holder extends Ice.Holder<GetMessageReportResponse6> {
}

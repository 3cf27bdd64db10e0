// Stand-in for the Ice-generated KK type SearchMessageReportResponseHolder (only the members the app calls).
package KK;

public final class SearchMessageReportResponseHolder extends Ice.Holder<SearchMessageReportResponse> {
}

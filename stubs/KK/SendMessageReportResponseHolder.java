// Stand-in for the Ice-generated KK type SendMessageReportResponseHolder (only the members the app calls).
package KK;

public final class SendMessageReportResponseHolder extends Ice.Holder<SendMessageReportResponse> {
}

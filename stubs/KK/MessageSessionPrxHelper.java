// Stand-in for the Ice-generated KK type MessageSessionPrxHelper (only the members the app calls).
package KK;

/**
 * Unlike Ice's helper, the returned proxy is no Ice.ObjectPrx, and each call passes the request
 * and holder objects themselves to the in-process server, with no marshalling between them.
 */
public final class MessageSessionPrxHelper {
    private MessageSessionPrxHelper() {
    }

    public static MessageSessionPrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.MessageSession.ID");
        return new MessageSessionPrx() {
            @Override
            public void getSessionListNew6e(GetSessionList6eRequestNew req, GetSessionList6eResponseHolder holder) {
                target.server().messages().getSessionListNew6e(req, holder);
            }

            @Override
            public void setSessionConfig(SetSessionConfigRequest req, SetSessionConfigResponseHolder holder) {
                target.server().messages().setSessionConfig(req, holder);
            }

            @Override
            public void setTopSession(SetTopSessionRequest req, SetTopSessionResponseHolder holder) {
                target.server().messages().setTopSession(req, holder);
            }

            @Override
            public void cancelTopSession(CancelTopSessionRequest req, CancelTopSessionResponseHolder holder) {
                target.server().messages().cancelTopSession(req, holder);
            }

            @Override
            public void getSessionInfoNew6e(GetSessionInfoNew6eRequest req, GetSessionInfoNew6eResponseHolder holder) throws KKException {
                target.server().messages().getSessionInfoNew6e(req, holder);
            }

            @Override
            public void getSessionInfo6e(GetSessionInfo6eRequest req, GetSessionInfo6eResponseHolder holder) throws KKException {
                target.server().messages().getSessionInfo6e(req, holder);
            }

            @Override
            public void readSessionMessage(ReadSessionMessageRequest req, ReadSessionMessageResponseHolder holder) {
                target.server().messages().readSessionMessage(req, holder);
            }

            @Override
            public void getMessage6e(GetMessage6eRequest req, GetMessage6eResponseHolder holder) {
                target.server().messages().getMessage6e(req, holder);
            }

            @Override
            public void getSessionMessage6e(GetSessionMessage6eRequest req, GetSessionMessage6eResponseHolder holder) {
                target.server().messages().getSessionMessage6e(req, holder);
            }

            @Override
            public void cancelMessage(CancelMessageRequest req, CancelMessageResponseHolder holder) {
                target.server().messages().cancelMessage(req, holder);
            }

            @Override
            public void sendMessageReport(SendMessageReportRequest req, SendMessageReportResponseHolder holder) {
                target.server().messages().sendMessageReport(req, holder);
            }

            @Override
            public void getMsgReportUnReadCount(GetMsgReportUnReadCountRequest req, GetMsgReportUnReadCountResponseHolder holder) {
                target.server().messages().getMsgReportUnReadCount(req, holder);
            }

            @Override
            public void getMessageReport6(GetMessageReportRequest6 req, GetMessageReportResponse6Holder holder) throws KKException {
                target.server().messages().getMessageReport6(req, holder);
            }

            @Override
            public void searchMessageReport(SearchMessageReportRequest req, SearchMessageReportResponseHolder holder) throws KKException {
                target.server().messages().searchMessageReport(req, holder);
            }

            @Override
            public void getMessageReport(GetMessageReportRequest req, GetMessageReportResponseHolder holder) {
                target.server().messages().getMessageReport(req, holder);
            }

            @Override
            public void switchMessageOff(SwitchMessageOffRequest req, SwitchMessageOffResponseHolder holder) {
                target.server().messages().switchMessageOff(req, holder);
            }

            @Override
            public void switchMessageOn(SwitchMessageOnRequest req, SwitchMessageOnResponseHolder holder) {
                target.server().messages().switchMessageOn(req, holder);
            }
        };
    }
}

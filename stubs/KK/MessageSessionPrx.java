// Stand-in for the Ice-generated KK type MessageSessionPrx (only the members the app calls).
package KK;

/**
 * Unlike the Ice-generated interface, this one does not extend Ice.ObjectPrx, so its proxies carry
 * no ice_ methods.
 */
public interface MessageSessionPrx {
    void getSessionListNew6e(GetSessionList6eRequestNew req, GetSessionList6eResponseHolder holder);

    void setSessionConfig(SetSessionConfigRequest req, SetSessionConfigResponseHolder holder);

    void setTopSession(SetTopSessionRequest req, SetTopSessionResponseHolder holder);

    void cancelTopSession(CancelTopSessionRequest req, CancelTopSessionResponseHolder holder);

    void getSessionInfoNew6e(GetSessionInfoNew6eRequest req, GetSessionInfoNew6eResponseHolder holder) throws KKException;

    void getSessionInfo6e(GetSessionInfo6eRequest req, GetSessionInfo6eResponseHolder holder) throws KKException;

    void readSessionMessage(ReadSessionMessageRequest req, ReadSessionMessageResponseHolder holder);

    void getMessage6e(GetMessage6eRequest req, GetMessage6eResponseHolder holder);

    void getSessionMessage6e(GetSessionMessage6eRequest req, GetSessionMessage6eResponseHolder holder);

    void cancelMessage(CancelMessageRequest req, CancelMessageResponseHolder holder);

    void sendMessageReport(SendMessageReportRequest req, SendMessageReportResponseHolder holder);

    void getMsgReportUnReadCount(GetMsgReportUnReadCountRequest req, GetMsgReportUnReadCountResponseHolder holder);

    void getMessageReport6(GetMessageReportRequest6 req, GetMessageReportResponse6Holder holder) throws KKException;

    void searchMessageReport(SearchMessageReportRequest req, SearchMessageReportResponseHolder holder) throws KKException;

    void getMessageReport(GetMessageReportRequest req, GetMessageReportResponseHolder holder);

    void switchMessageOff(SwitchMessageOffRequest req, SwitchMessageOffResponseHolder holder);

    void switchMessageOn(SwitchMessageOnRequest req, SwitchMessageOnResponseHolder holder);
}

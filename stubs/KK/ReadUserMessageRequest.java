// Stand-in for the Ice-generated KK type ReadUserMessageRequest (only the members the app calls).
package KK;

public class ReadUserMessageRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
    public int maxMsgIdx;
}

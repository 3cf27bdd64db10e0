// Stand-in for the Ice-generated KK type ReadAppMessageRequest (only the members the app calls).
package KK;

public class ReadAppMessageRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
    public int maxMsgIdx;
}

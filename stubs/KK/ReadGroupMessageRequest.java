// Stand-in for the Ice-generated KK type ReadGroupMessageRequest (only the members the app calls).
package KK;

public class ReadGroupMessageRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
    public int maxMsgIdx;
}

// Stand-in for the Ice-generated KK type CancelMessageRequest (only the members the app calls).
package KK;

public class CancelMessageRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
    public int msgID;
    public int msgIdx;
}

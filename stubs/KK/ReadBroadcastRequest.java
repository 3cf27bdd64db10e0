// Stand-in for the Ice-generated KK type ReadBroadcastRequest (only the members the app calls).
package KK;

public class ReadBroadcastRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int maxMsgIdx;
}

// Stand-in for the Ice-generated KK type GetBroadcastReceiverRequest (only the members the app calls).
package KK;

public class GetBroadcastReceiverRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int msgID;
}

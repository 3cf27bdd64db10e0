// Stand-in for the Ice-generated KK type GetBroadcastReceiverResponse (only the members the app calls).
package KK;

public class GetBroadcastReceiverResponse {
    public int retCode;
    public BroadcastReceiver[] receiverList;
}

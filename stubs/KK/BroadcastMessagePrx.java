// Stand-in for the Ice-generated KK type BroadcastMessagePrx (only the members the app calls).
package KK;

public interface BroadcastMessagePrx {
    void readBroadcast(ReadBroadcastRequest req, ReadBroadcastResponseHolder holder);

    void getBroadcastReceiver(GetBroadcastReceiverRequest req, GetBroadcastReceiverResponseHolder holder);
}

// Stand-in for the Ice-generated KK type GetBroadcastReceiverResponseHolder (only the members the app calls).
package KK;

public final class GetBroadcastReceiverResponseHolder extends Ice.Holder<GetBroadcastReceiverResponse> {
}
